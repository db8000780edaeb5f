/*
 * Binds a list of Book objects to rows showing cover, title, writer, publisher, year of last
 * update and a learning-status icon. Books are matched by ID ignoring case, both when getData
 * looks one up and when updateData decides whether to replace or append. Row views are recycled
 * through a ViewHolder stored in each view's tag. Each bind reattaches a click handler that passes
 * the row position to the listener given to the constructor.
 */
package com.hello.tutor_ko.activity.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {
    /**
     * Held by reference, so addData and updateData also change the list the caller passed in.
     */
    private ArrayList<Book> mBookItems = null;
    private AdapterView.OnItemClickListener itemClickListener;

    public BookListAdapter(ArrayList<Book> bookItems, AdapterView.OnItemClickListener itemClickListener) {
        mBookItems = bookItems;

        this.itemClickListener = itemClickListener;
    }

    public void setData(ArrayList<Book> bookItems){
        mBookItems = bookItems;

        notifyDataSetChanged();
    }

    /**
     * Needs a non-null list from the constructor or setData. Neither this method nor updateData
     * calls notifyDataSetChanged, so the caller must call it to redraw.
     */
    public void addData(Book book){
        mBookItems.add(book);
    }

    /**
     * Replaces the first book whose ID matches ignoring case, keeping its position, or else
     * appends the book; a null list is first replaced by an empty one. With IDs [a, B], a book
     * with ID b replaces index 1 and a book with ID c becomes index 2.
     */
    public void updateData(Book book){
        if(mBookItems != null){
            Book existBook = null;
            int pos = 0;
            for(; pos<mBookItems.size(); pos++){
                Book tempBook = mBookItems.get(pos);
                if(book.getBookID().equalsIgnoreCase(tempBook.getBookID())){
                    existBook = tempBook;
                    break;
                }
            }

            if(existBook != null){
                mBookItems.set(pos, book);
            } else{
                addData(book);
            }
        }
        else {
            mBookItems = new ArrayList<Book>();
            addData(book);
        }
    }

    /**
     * Linear search by ID, ignoring case; returns null when the list is null, empty or has no
     * match.
     */
    public Book getData(String bookUID){
        if(mBookItems == null || mBookItems.size() == 0) return null;

        for(Book book : mBookItems){
            if(book.getBookID().equalsIgnoreCase(bookUID))
                return book;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mBookItems == null ? 0 : mBookItems.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        return mBookItems != null && mBookItems.size() > position ? mBookItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binds only when the position is inside the list; otherwise the row view is returned as
        // it was inflated or recycled.
        if(mBookItems != null && mBookItems.size() > position){
            Book bookItem = mBookItems.get(position);
            viewHolder.onBindViewHolder(bookItem, position);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(null, v, position, 0);
                    }
                }
            });
        }
        return convertView;
    }

    public class ViewHolder{
        private ImageView imgCover = null;
        private TextView txtTitle = null;
        private TextView txtWriter = null;
        private TextView txtPublishing = null;
        private TextView txtLastUpdate = null;
        private ImageView imgLearnStatus = null;

        public ViewHolder(View itemView) {
            txtTitle = (TextView)itemView.findViewById(R.id.txt_title);
            txtWriter = (TextView)itemView.findViewById(R.id.txt_writer);
            txtPublishing = (TextView)itemView.findViewById(R.id.txt_publishing);

            imgCover = (ImageView)itemView.findViewById(R.id.img_cover);

            txtLastUpdate = (TextView)itemView.findViewById(R.id.txt_last_update);

            imgLearnStatus = (ImageView)itemView.findViewById(R.id.img_learn_status);
        }

        public void onBindViewHolder(Book book, int position) {
            if (txtTitle != null)
                txtTitle.setText(book.getTitle());

            if (txtWriter != null) {
                txtWriter.setText(book.getWriterName());
            }

            if (txtWriter != null) {
                txtPublishing.setText(book.getPublishingName());
            }

            txtLastUpdate.setText(TimeUtil.UTCLongToOnlyYearFormat(book.getLastUpdate()));

            // The default cover is set first so a recycled row never shows the previous book's
            // cover while the new one loads; the callback only invalidates the view.
            imgCover.setImageResource(R.drawable.img_default_book);
            ImageCacheManager.loadBookCoverImage(book.getCoverImage(), imgCover, "",
                    true, new ImageCacheManager.ImageLoadListener() {
                        @Override
                        public void result(boolean bSuccess, int index) {
                            imgCover.invalidate();
                        }
                    });

            // Both flags are reset before the status is applied because the view may be recycled:
            // 1 shows the selected icon, 2 the disabled one, and any other value the plain enabled
            // one.
            imgLearnStatus.setEnabled(true);
            imgLearnStatus.setSelected(false);
            if(book.getLearnStatus() == 1){
                imgLearnStatus.setSelected(true);
            }
            else if(book.getLearnStatus() == 2){
                imgLearnStatus.setEnabled(false);
            }
        }
    }
}
