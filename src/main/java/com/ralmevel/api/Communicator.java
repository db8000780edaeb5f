/*
 * Implements a TCP client over one socket with a small state machine. connect opens the socket and
 * moves state from NOT_CONNECTED to CONNECTED, and close moves it back. The send methods write
 * strings or a whole file to the output stream. receiveMessage reads one newline-terminated line,
 * and the readData variants read until EOF, read an exact byte count, or copy everything to a
 * file. sendStream and the readData variants use the streams without checking state, so they rely
 * on an earlier successful connect.
 */
package com.ralmevel.api;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Communicator
{
        // InputStream read constants
        public static final int INTPUTSTREAM_READ_RETRY_COUNT       = 10;
        /**
         * Chunk size of 4096 bytes, used by every buffer below for both file reads and socket
         * reads.
         */
        public static final int MAXBUFFER                           = 1024*4;

        /**
         * Each code is a distinct bit value, but state is only ever assigned one of them at a
         * time, never a combination.
         */
        public final int NOT_CONNECTED      = 1;
        public final int CONNECTING         = 2;
        public final int CONNECTED          = 4;
        public final int CLOSING            = 8;

        private Socket socket;
        private InputStream in;
        private OutputStream out;
        private int state;


        /**
         * Package-private, so instances are created only inside com.ralmevel.api. A new instance
         * starts NOT_CONNECTED with no socket.
         */
        Communicator()
        {
                socket = null;
                in = null;
                out = null;
                state = NOT_CONNECTED;
        }



        /**
         * Does anything only from NOT_CONNECTED; any other state returns at once and keeps the
         * existing socket. Both timeouts are in seconds: connect(host, "8080", 3, 60) waits up to
         * 3000 ms to connect and up to 60000 ms on each blocking read, and 0 means no limit.
         */
        public void connect(String host, String portNo, int connection_timeout, int read_timeout)
                throws IOException
        {
                if(state != NOT_CONNECTED) {
                    return;
                }
                try {
                    state = CONNECTING;
                    SocketAddress socAddress = new InetSocketAddress(host, Integer.parseInt(portNo));
                    socket = new Socket();
                    socket.connect(socAddress, connection_timeout*1000);                // set connect timeout
                    socket.setSoTimeout(read_timeout*1000);		                        // set read timeout
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                    state = CONNECTED;
                }
                catch(IOException ioexception) {
                    // Going back to NOT_CONNECTED before rethrowing lets the caller retry;
                    // otherwise the early return above would skip every later attempt.
                    state = NOT_CONNECTED;
                    throw ioexception;
                }
        }



        // send command
        public void sendCommand(String command)
                throws IOException
        {
                // Before connect or after close this fails with an IOException that has no
                // message, instead of writing to a null stream.
                if ( state != CONNECTED ) throw new IOException();
                out.write (command.getBytes());         // send command
        }



        /**
         * send message to server
         * @param message
         * @param encodingMethod : 1 : UTF8, otherwise the platform default charset
         * @throws IOException
         */
        public void sendMessage(String message, int encodingMethod)
                throws IOException
        {
                if ( state != CONNECTED ) throw new IOException();

                // send message
                if ( encodingMethod == 1 ) out.write(message.getBytes("UTF8"));     // send text (utf8)
                else out.write(message.getBytes());                                 // send text (default charset)
        }




        /**
         * Sends the file in chunks of up to MAXBUFFER bytes and flushes after each one: a
         * 10000-byte file read in full chunks goes out as 4096, 4096 and 1808 bytes, and the loop
         * ends when read returns -1.
         */
        public void sendStream(String filenname)
                throws IOException
        {
                BufferedInputStream inputstream = null;

                try {
                        inputstream = new BufferedInputStream(new FileInputStream(filenname));                                   // file open
                        int totalcount = 0, len = 0;
                        byte[] buffer = new byte[MAXBUFFER];
                        while ( (len = inputstream.read(buffer,0,MAXBUFFER)) > 0 ) {
                                totalcount += len;
                                out.write(buffer,0,len);                                                 // send buffer
                                out.flush();
                        }

                } catch (IOException _ioex) {
                        throw _ioex;
                } finally {
                        // The file is closed on every path, and a failure while closing is ignored
                        // so it cannot replace the original exception.
                        if ( inputstream != null ) try{ inputstream.close(); }catch(Exception _e){}
                }
        }


        public String receiveMessage()
                throws IOException
        {
                if ( state != CONNECTED ) throw new IOException();
                return readLine();
        }



        /** Read one line from Serveer.
         */
        private String readLine()
                throws IOException
        {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                boolean eof = false;
                int b;
                do {
                        // Reads one byte at a time, so nothing after the '\n' is taken from the
                        // stream and the next read still sees it.
                        b = in.read();
                        if ( b == -1 ) {                // EOF
                                eof = true;
                                break;
                        }
                        // CR, LF and NUL bytes are dropped wherever they appear, so "OK\r\n"
                        // yields "OK" and a bare "\r\n" yields an empty string.
                        if(b != '\r'  && b != '\n' && b != '\0') bout.write((byte)b);           // buidling one line
                } while (b != '\n');                                                    // terminated by '\n'
                bout.flush();

                // null means EOF with nothing collected; a partial line followed by EOF is still
                // returned. The platform default charset decodes the bytes.
                return( (eof && bout.size() == 0) ? null : bout.toString() );
        }





        /**
         * Collects bytes until the server closes the stream. A read timeout from connect throws
         * SocketTimeoutException out of read, and the bytes collected so far are lost.
         */
        public byte[] readData()        // read all
                throws IOException
        {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                int     totalcount = 0, len = 0;
		        byte[]  buffer = new byte[MAXBUFFER];
		        int     inputstream_read_retry_count = 0;               // read retry count

                while ( true )
                {
                        len = in.read(buffer);                                                          // read data from received socket
                        if ( len > 0 ) {
                                totalcount += len;
                                bout.write(buffer, 0, len);
                        }
                        else if ( len == -1 ) {
                                bout.flush();
                                return( bout.toByteArray() );               // return data
                        }
                        else if ( ++inputstream_read_retry_count >= INTPUTSTREAM_READ_RETRY_COUNT ) {
                                // Zero-length reads are counted over the whole call and later data
                                // never resets the counter, so the tenth one throws even if data
                                // arrived in between.
                                throw new IOException("inputstream-read-retry-count( "+INTPUTSTREAM_READ_RETRY_COUNT+") exceed !");
                        }
                }
        }



    /**
     * Read 'len' byte of data from the input stream.
     *
     * @param  len           number of bytes to read
     * @return data          a byte array
     * @exception IOException
     */
        public byte[] readData(int len)	// read given length
                throws IOException
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int		        totalcount = 0, r = 0;
            byte[]		    buffer = new byte[MAXBUFFER];
            int		        inputstream_read_retry_count = 0;           // read retry count

            // Stops after exactly len bytes; a len of 0 or less returns an empty array without
            // reading.
            while ( totalcount <  len ) {
                    // Each request is capped at the bytes still missing, so nothing past len is
                    // consumed: for len 10000, full reads ask for 4096, 4096, then 1808.
                    r = in.read(buffer, 0, (len - totalcount < MAXBUFFER)?(len - totalcount):MAXBUFFER);        // wait reaad data from received socket
                    if ( r > 0 ) {
                            totalcount += r;
                            bout.write(buffer, 0, r);
                    }
                    else if ( r == -1 ) throw new IOException("inputstream has returned an unexpected EOF");     // reach eof
                    else {
                            // An EOF before len bytes throws, and so does the tenth zero-length
                            // read; the partial data is dropped in both cases.
                            if ( ++inputstream_read_retry_count >= INTPUTSTREAM_READ_RETRY_COUNT ) {
                                throw new IOException("inputstream-read-retry-count( "+INTPUTSTREAM_READ_RETRY_COUNT+") exceed !");
                            }
                    }
            }

            bout.flush();
            return bout.toByteArray();
        }




        //		recv all
        public void readData(String wavefilename)
                throws IOException
        {
                // Copies everything until EOF into the named file, creating it or truncating an
                // existing one, with the same cumulative limit on zero-length reads.
                DataOutputStream dOut = null;
                FileOutputStream fOut = null;
                int     totalcount = 0, len = 0;
                byte[]  buffer = new byte [MAXBUFFER];
		        int     inputstream_read_retry_count = 0;           // read retry count
		
		        try {
                    File f = new File(wavefilename);                            // create audiofile
                    fOut = new FileOutputStream(f);                             // make output stream for file
                    dOut = new DataOutputStream(fOut);			                // make Data Output stream

                    while ( true ) {
                            len = in.read(buffer);                              // read data from received socket
                            if ( len > 0 ) {
			                        totalcount += len;
                                    dOut.write(buffer, 0, len);
                            }
                            else if ( len == -1 ) {
                                    // Closing here on the normal path lets a flush or close
                                    // failure reach the caller as IOException; the finally block
                                    // closes again but ignores errors.
                                    dOut.close();
                                    fOut.close();
                                    break;
                            }
                            else if ( ++inputstream_read_retry_count >= INTPUTSTREAM_READ_RETRY_COUNT ) {
                                    throw new IOException("inputstream-read-retry-count( "+INTPUTSTREAM_READ_RETRY_COUNT+") exceed !");
                            }
		            }

		} finally {
                    // Runs on every exit, so the file is released after an exception and keeps
                    // whatever was written up to that point.
                    if( dOut != null ) try{ dOut.close(); }catch(Exception _e){}
                    if( fOut != null ) try{ fOut.close(); }catch(Exception _e){}
		}
   }




        public int getState()
        {
                return state;
        }



    /**
     * To free the Communictaor Object. <BR>
     *
     * @exception IOException
     */
    public void close()
            throws IOException
    {
            // Only a CONNECTED instance is closed; in every other state this does nothing. Output
            // is closed first, then input, then the socket, and NOT_CONNECTED afterwards allows
            // connect again.
            if(state == CONNECTED) {
                state = CLOSING;
                if(out != null) out.close();
                if(in != null) in.close();
                if(socket != null) socket.close();
                state = NOT_CONNECTED;
            }
    }



    /**
     * Only clears the three references; state is left unchanged.
     */
    public void reset()
    {
        in = null;
        out = null;
        socket = null;
    }


    /**
     * Task for FutureThread that opens a socket to host and port with no connect timeout. run
     * never throws: it returns either the connected Socket or the exception that stopped it, so
     * the caller must check the type of the result.
     */
    class ConnectionSocket implements FutureRunnable
    {
        String host;
        int port;

        ConnectionSocket(String h, int p)
        {
                host = h;
                port = p;
        }


        public Object run()
        {
                Object o;
                try
                {
                    o = new Socket(host, port);
                }
                catch(Exception e)
                {
                    o = e;
                }

                return o;
        }
    }


}
