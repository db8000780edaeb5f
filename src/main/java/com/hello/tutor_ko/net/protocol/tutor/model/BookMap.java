/*
 * Builds a per-book progress model in two passes. makeDefaultBookMap reads the book's structure
 * rows and sets every chapter and part to STATUS_BEFORE. It also records which parts belong to
 * each chapter and each part's type, and uses makeContentCount to count how many scenario contents
 * each part holds per scenario type. setUserLearnProgress then reads the user's learning rows,
 * raises touched chapters and parts to STATUS_PROGRESS and tallies learned contents per part and
 * scenario type. It compares those tallies with the structure counts to mark parts, chapters and
 * the whole book STATUS_FINISH, so makeDefaultBookMap has to be called first with a non-empty
 * list.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.database.model.Part;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class BookMap {
    private final String TAG = "BookMap";

    /**
     * One status scale is shared by bookStatus and the chapter and part maps; values only move
     * upward from BEFORE to PROGRESS to FINISH as setUserLearnProgress runs.
     */
    public static final int STATUS_LOCK = -1; // 강좌잠금
    public static final int STATUS_BEFORE = 0; // 강좌시작전
    public static final int STATUS_PROGRESS = 1; // 강좌진행중
    public static final int STATUS_FINISH = 2; // 강좌 완료

    /**
     * Taken from the first structure row; a blank value stops makeDefaultBookMap before any map is
     * built.
     */
    private String bookID;
    private int bookStatus;
    private TreeMap<String, Integer> mapChapterStatus; // key: chapterID, val: status
    private TreeMap<String, Integer> mapPartStatus; // key: partID, val: status


    // 파트 내 시나리오 타입별 콘텐츠 카운트 <partID, <scenarioType, totalCount> >
    private TreeMap<String, TreeMap<Integer, Integer>> mapContentCount;

    // 챕터별로 포함하고 있는 part맵
    private TreeMap<String, TreeSet<String>> mapPartInChapter; // <chapterID, partID>

    // 각 파트의 타입을 알아보기 위해
    private TreeMap<String, String> mapPartType; // <partID, partType>

    // 이하는 유저의 학습정보가 있을 경우에만 생성처리 됨 //

    private TreeSet<String> learnChapters; // 유저가 학습한 챕터id 리스트
    private TreeSet<String> learnParts; // 유저가 학습한 파트id  리스트

    // 파트별 시나리오 타입별 사용자 학습량
    private TreeMap<String, TreeMap<Integer, Integer>> mapLearnContentCount; // <partID, <scenarioType, totalCount> >


    /**
     * STATUS_BEFORE equals the int default of 0; every map stays null until the two setup methods
     * fill it.
     */
    public BookMap() { bookStatus = STATUS_BEFORE; }

    public String getBookID() { return bookID; }
    public void setBookID(String strID) { bookID = strID; }

    public int getBookStatus() { return bookStatus; }
    public void setBookStatus(int status) { bookStatus = status; }

    /**
     * Returns the live map rather than a copy, so callers see later status changes and their own
     * edits change this object.
     */
    public TreeMap<String, Integer> getMapChapterStatus() { return mapChapterStatus; }
    public void setMapChapterStatus(TreeMap<String, Integer> map) { mapChapterStatus = map; }

    public TreeMap<String, Integer> getMapPartStatus() { return mapPartStatus; }
    public void setMapPartStatus(TreeMap<String, Integer> map) { mapPartStatus = map; }



    // 교재의 기본 BookMap 데이터 셋팅
    public void makeDefaultBookMap(ArrayList<BookMapData> arrBookMapData) {

        // Null or empty input leaves every map null.
        if(arrBookMapData == null || arrBookMapData.size() == 0) {
            return;
        }

        this.bookID = arrBookMapData.get(0).getBookID(); // BookMap내 bookID는 모두 동일한 값을 사용하므로 맨 처음 데이터에서 추출

        // A blank bookID also returns here, leaving every map null.
        if(this.bookID==null || this.bookID.length()==0) {
            return;
        }

        // Each row counts as one scenario content of its part. Rows repeating a partID overwrite
        // its status and type and add again to its counts. Maps are created lazily and never
        // cleared, so a second call adds to the earlier counts.
        for(BookMapData b : arrBookMapData) {

            String chapterID = b.getChapterID();
            String partID = b.getPartID();
            String partType = b.getPartType();

            if(this.mapChapterStatus==null) {
                this.mapChapterStatus = new TreeMap<>();
            }
            // Every chapter and part starts at BEFORE; a repeated id is simply reset to BEFORE.
            this.mapChapterStatus.put(chapterID, STATUS_BEFORE);

            if(this.mapPartStatus==null) {
                this.mapPartStatus = new TreeMap<>();
            }
            this.mapPartStatus.put(partID, STATUS_BEFORE);

            if(this.mapPartType==null) {
                this.mapPartType = new TreeMap<>();
            }
            this.mapPartType.put(partID, partType);

            if(this.mapPartInChapter==null) {
                this.mapPartInChapter = new TreeMap<>();
            }
            // Groups part ids under their chapter, with the TreeSet dropping duplicates; this
            // grouping drives the completion check in setUserLearnProgress.
            TreeSet<String> setPart = this.mapPartInChapter.get(chapterID);
            if(setPart==null) {
                setPart = new TreeSet<>();
                this.mapPartInChapter.put(chapterID, setPart);
            }
            setPart.add(partID);

            makeContentCount(b);

        } // for(b) (bookMapData list 에 대한 루프 종료)

    } // makeDefaultBookMap()


    // 각 파트 별 콘텐츠가 총 몇개의 시나리오 컨텐츠들로 이루어져있는지 카운트
    private void makeContentCount(BookMapData bookMapData) {
        String partID = bookMapData.getPartID();
        String partType = bookMapData.getPartType();
        if(this.mapContentCount==null) {
            this.mapContentCount = new TreeMap<>();
        }
        // Each part gets its own map of scenario type index to count, created even when its type
        // matches no branch below.
        TreeMap<Integer, Integer> mapScenario = this.mapContentCount.get(partID);
        if(mapScenario==null) {
            mapScenario = new TreeMap<>();
            this.mapContentCount.put(partID,mapScenario);
        }

        // Each Dialogue row adds one to both ACTUAL and EXERCISE, so a Dialogue part built from 3
        // rows ends with ACTUAL 3 and EXERCISE 3.
        if(partType.equals(Part.PartType.Dialogue.toString())) {

            Integer contentCount = mapScenario.get(Scenario.ScenarioType.ACTUAL.getIndex());
            Integer contentCount2 = mapScenario.get(Scenario.ScenarioType.EXERCISE.getIndex());

            if(contentCount==null) {
                contentCount = new Integer(0);
            }
            contentCount = contentCount + 1;
            mapScenario.put(Scenario.ScenarioType.ACTUAL.getIndex(), contentCount);

            if(contentCount2==null) {
                contentCount2 = new Integer(0);
            }
            contentCount2 = contentCount2 +1 ;
            mapScenario.put(Scenario.ScenarioType.EXERCISE.getIndex(), contentCount2);

        } else if(partType.equals(Part.PartType.Reading.toString())) {

            // Each Reading row adds one to each of ECHO, SHADOW and READ.
            Integer contentCount = mapScenario.get(Scenario.ScenarioType.ECHO.getIndex());
            Integer contentCount2 = mapScenario.get(Scenario.ScenarioType.SHADOW.getIndex());
            Integer contentCount3 = mapScenario.get(Scenario.ScenarioType.READ.getIndex());

            if(contentCount==null) {
                contentCount = new Integer(0);
            }
            contentCount = contentCount + 1;
            mapScenario.put(Scenario.ScenarioType.ECHO.getIndex(), contentCount);

            if(contentCount2==null) {
                contentCount2 = new Integer(0);
            }
            contentCount2 = contentCount2 + 1 ;
            mapScenario.put(Scenario.ScenarioType.SHADOW.getIndex(), contentCount2);

            if(contentCount3==null) {
                contentCount3 = new Integer(0);
            }
            contentCount3 = contentCount3 + 1;
            mapScenario.put(Scenario.ScenarioType.READ.getIndex(), contentCount3);

        } else if(partType.equals(Part.PartType.WORD.toString()) || partType.equals(Part.PartType.BASIC.toString())) {

            // WORD and BASIC rows count only under PREVIEW. Any other type adds nothing and leaves
            // the part's map empty, which the completion check treats as complete once the part
            // appears in the learning data.
            Integer contentCount = mapScenario.get(Scenario.ScenarioType.PREVIEW.getIndex());

            if(contentCount==null) {
                contentCount = new Integer(0);
            }
            contentCount = contentCount + 1;
            mapScenario.put(Scenario.ScenarioType.PREVIEW.getIndex(), contentCount);

        }

    } // makeContentCount()



    // 유저의 총 학습량을 반영
    public void setUserLearnProgress(ArrayList<BookMapData> arrLearnData) {
        // Null or empty learning data leaves bookStatus and every map untouched.
        if(arrLearnData == null || arrLearnData.size() == 0) {
            return;
        }

        // The book drops back to BEFORE and rises to PROGRESS only when the first row carries a
        // non-blank bookID; the id is checked only for being non-blank.
        this.bookStatus = BookMap.STATUS_BEFORE;

        String bookID = arrLearnData.get(0).getBookID();
        if(bookID == null || bookID.length() == 0) {
            return;
        }

        this.bookStatus = BookMap.STATUS_PROGRESS;

        for(BookMapData b : arrLearnData) {

            String chapterID = b.getChapterID();
            String partID = b.getPartID();
            String partType = b.getPartType();

            // Rows with no type or the UNKNOWN type are ignored: they mark nothing as learned and
            // add no counts.
            if(partType == null || partType.equals(Part.PartType.UNKNOWN.toString()) ){
                continue;
            }

            // Only chapters and parts already known from makeDefaultBookMap change status, but
            // unknown ids still enter learnChapters and learnParts below.
            if(this.mapChapterStatus.get(chapterID) != null) {
                this.mapChapterStatus.put(chapterID, BookMap.STATUS_PROGRESS);
            }

            if(this.mapPartStatus.get(partID) != null) {
                this.mapPartStatus.put(partID, BookMap.STATUS_PROGRESS);
            }

            if(this.learnChapters == null) {
                this.learnChapters = new TreeSet<>();
            }
            this.learnChapters.add(chapterID);

            if(this.learnParts == null) {
                this.learnParts = new TreeSet<>();
            }
            this.learnParts.add(partID);

            if (this.mapLearnContentCount == null) {
                this.mapLearnContentCount = new TreeMap<>();
            }
            TreeMap<Integer, Integer> mapScenario = this.mapLearnContentCount.get(partID);
            if(mapScenario == null) {
                mapScenario = new TreeMap<>();
                this.mapLearnContentCount.put(partID, mapScenario);
            }

            // 사전시나리오 종합
            if ( !(partType.equals(Part.PartType.Dialogue.toString()) || partType.equals(Part.PartType.Reading.toString())) ) {

                // Rows of any type other than Dialogue or Reading count under PREVIEW whatever
                // their own scenario type, matching how makeContentCount counts WORD and BASIC
                // parts.
                Integer previewContentCount = mapScenario.get(Scenario.ScenarioType.PREVIEW.getIndex());

                if (previewContentCount == null) {
                    previewContentCount = new Integer(0);
                }
                previewContentCount = previewContentCount + 1;
                mapScenario.put(Scenario.ScenarioType.PREVIEW.getIndex(), previewContentCount);

            } else {

                // Dialogue and Reading rows count under the row's own scenario type, so 3 ACTUAL
                // rows and 2 EXERCISE rows of a part give {ACTUAL:3, EXERCISE:2}.
                Integer contentCount = mapScenario.get(b.getScenarioType());

                if (contentCount == null) {
                    contentCount = new Integer(0);
                }

                contentCount = contentCount + 1;
                mapScenario.put(b.getScenarioType(), contentCount);
            }

        } // for(b) (var arrLearnData 루프 종료)


        // 유저가 학습한 챕터 리스트가 있으면 book status 변경 가능성 확인
        if(this.learnChapters != null) {

            // 완료가능한 부분이 있는지 한번 계산
            boolean isCanFinish = true;

            // learnChapters is null only if every row was skipped, in which case the book stays
            // PROGRESS. Otherwise chapters are walked in sorted id order, and any unlearned or
            // unfinished chapter clears isCanFinish.
            for(Map.Entry<String, TreeSet<String>> e : this.mapPartInChapter.entrySet()) {

                String _chapterID = e.getKey();
                TreeSet<String> setPart = e.getValue();

                if(setPart != null) {

                    // 현재 챕터가 유저가 학습한 챕터에 있는지 검사
                    if (this.learnChapters.contains(_chapterID)) {

                        // 현재 챕터 내 파트별 시나리오 갯수의 총합이 유저의 learnContentcount에 모두 있는지 검사
                        boolean isCompleteCh = true;
                        // A chapter finishes only when every part in it finishes; a part absent
                        // from the learning data blocks its chapter.
                        for (String _partID : setPart) {

                            // 유저의 learnParts에 partID가 있는 지 검사
                            if (this.learnParts.contains(_partID)) {

                                // partID의 현재 완성된 시나리오 갯수와, 현재 유저의 시나리오별 learnContentCount와 총합이 일치하는 지 검사

                                TreeMap<Integer, Integer> mapLearnedScenario = this.mapLearnContentCount.get(_partID);
                                // _partID comes from mapPartInChapter, so makeContentCount has
                                // already built its totals map.
                                TreeMap<Integer, Integer> mapCompleteScenario = this.mapContentCount.get(_partID);
                                String partType = this.mapPartType.get(_partID);

                                // The UNKNOWN default keeps a missing type off the Reading rule
                                // below, so it falls to the count comparison.
                                if(partType == null) partType = Part.PartType.UNKNOWN.toString();

                                boolean isCompletePt = true;
                                // Every scenario type in the part's totals must be covered, and a
                                // type the user never learned fails the part.
                                for(Map.Entry<Integer, Integer> ep : mapCompleteScenario.entrySet()) {

                                    Integer keyScenario = ep.getKey();
                                    Integer valScenario = ep.getValue(); // 총 시나리오 갯수

                                    Integer learnCount = mapLearnedScenario.get(keyScenario);
                                    if(learnCount == null) {
                                        isCompletePt = false;
                                        continue;
                                    }

                                    // Reading parts need only a nonzero learned count per type,
                                    // while other parts need at least the total.
                                    if( partType.equals(Part.PartType.Reading.toString()) ) {

                                        if(learnCount == 0) {
                                            isCompletePt = false;
                                        }

                                    } else {

                                        // With totals {ACTUAL:3, EXERCISE:3} and learned
                                        // {ACTUAL:3, EXERCISE:2}, EXERCISE fails here, so the part
                                        // stays PROGRESS and neither its chapter nor the book
                                        // finishes.
                                        if(learnCount < valScenario) {
                                            isCompletePt = false;
                                        }

                                    }

                                    // One failing scenario type settles the part, so the remaining
                                    // types are skipped.
                                    if(!isCompletePt) {
                                        break;
                                    }

                                } // for(scenario)
                                // A finished part is marked FINISH even when the rest of its
                                // chapter is not.
                                if( isCompletePt ) {
                                    if (this.mapPartStatus.get(_partID) != null) {
                                        this.mapPartStatus.put(_partID, BookMap.STATUS_FINISH);
                                    }
                                } else {
                                    isCompleteCh = false;
                                }

                            } else {
                                isCompleteCh = false;
                            }

                        } // for(_partID) (setPart)

                        // A chapter that fails leaves its PROGRESS or BEFORE status in place and
                        // blocks the book.
                        if ( isCompleteCh ) {
                            if (this.mapChapterStatus.get(_chapterID) != null) {
                                this.mapChapterStatus.put(_chapterID, BookMap.STATUS_FINISH);
                            }
                        }
                        else {
                            isCanFinish = false;
                        }

                    } else {
                        isCanFinish = false;
                    }

                } // if(setPart)

            } // for(mapPartInChapter)

            // 유저 학습진행도에 따른 book status 계산
            if(isCanFinish) {
                // FINISH only when every chapter was learned and finished; otherwise bookStatus
                // keeps PROGRESS from above.
                this.bookStatus = BookMap.STATUS_FINISH;
            }

        } // if(this.learnChapters != null)

    } // setUserLearnProgress()

}
