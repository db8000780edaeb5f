package com.hello.tutor_ko.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 시간과 관련된 기능들을 제공한다.<br>
 * 서버에 전송하거나 서버로부터 전달받는 시간 데이터는 UTC+0 기준으로 사용한다.
 */
public class TimeUtil {

    private static final String BASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    // configure date format for UTC+0
    private static final SimpleDateFormat dateFormatUTC = new SimpleDateFormat(BASE_DATE_FORMAT);

    static {
        // Static initializers run in textual order, so this block must stay below the declaration
        // of dateFormatUTC.
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    private static final String ERROR_REPORT_FILE_FORMAT = "yyMMdd-HH_mm_ss";
    private static final String WAVE_FILE_NAME_FORMAT = "yyyy-MM-dd_HH_mm_ss";
    private static final String REPORT_PERIOD_DATE_FORMAT = "yy.MM.dd";
    private static final String MONTH_LEARN_FORMAT = "yyyyMM";
    private static final String MONTH_LEARN_START = "yyyy-MM-dd";
    private static final String MONTH_LEARN_TITLE = "yyyy년 M월 dd일";

    private static final String ONLY_YEAR_FORMAT = "yyyy";

    /**
     * 문자열 시간을 UTC+0 기준의 long(millisecond) 으로 변경한다.
     *
     * @param strUTC 문자열 시간   ("yyyy-MM-dd HH:mm:ss.SSS")
     * @return UTC+0 기준의 long(millisecond), 파싱 실패 시 0
     */
    public static long UTCStringToUTCLong(String strUTC) {
        long millisecond = 0L;
        try {
            // A null strUTC makes parse throw NullPointerException, which is not caught here.
            millisecond = dateFormatUTC.parse(strUTC).getTime();
        } catch (ParseException e) {
            // An empty string logs only the message, while other unparsable input prints the full
            // stack trace.
            if (strUTC.length() > 0) {
                e.printStackTrace();
            } else {
                System.err.println(e.getMessage());
            }
        }
        return millisecond;
    }

    /**
     * 현재 시간을 Default Time Zone을 반영한 기본 형식의 문자열로 반환한다.
     *
     * @return 현재 시간에 대한 문자열 표현
     */
    public static String LocalTimeToDefaultFormat() {
        // No time zone is set, so this uses the device zone. 12:00 UTC on a UTC+9 device formats
        // as "21:00:00.000".
        SimpleDateFormat dateFormat = new SimpleDateFormat(BASE_DATE_FORMAT);

        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * wave 파일 이름에 추가될 기본 날짜 형식의 문자열을 반환한다.
     *
     * @return 파일 이름 형식의 문자열 (yyyy-MM-dd_HH_mm_ss)
     */
    public static String getWaveFileNameFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(WAVE_FILE_NAME_FORMAT);

        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 에러 리포트 파일 이름에 추가될 기본 날짜 형식의 문자열을 반환한다.
     *
     * @return 파일 이름 형식의 문자열 (yyMMdd-HH_mm_ss)
     */
    public static String getErrorReportFileFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(ERROR_REPORT_FILE_FORMAT);

        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 기준 시간으로 표현된 현재 시간을 반환한다.
     *
     * @return UTC+0 기준으로 표현된 현재 시간(millisecond), 실패 시 -1
     */
    public static long LocalTimeToBaseTime() {
        long time;

        // Epoch millis are zone-independent. Because the pattern keeps milliseconds, the round
        // trip gives back the current epoch millis, or -1 if parsing fails.
        String baseString = dateFormatUTC.format(new Date());
        try {
            time = dateFormatUTC.parse(baseString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = -1L;
        }

        return time;
    }

    /**
     * 기준 시간(UTC+0)으로 표현된 현재시간에 대한 문자열을 반환한다.
     *
     * @return 기준 시간으로 표현된 현재 시간에 대한 문자열
     */
    public static String LocalTimeToBaseTimeFormat() {
        return dateFormatUTC.format(new Date());
    }

    /**
     * Year 형식의 기본 문자열 시간으로 표현하여 반환한다.
     *
     * @param millisecond 변경할 시간 (UTC+0 기준)
     * @return 기본 형식이 적용된 시간이 문자열로 반환 (yyyy 형식)
     */
    public static String UTCLongToOnlyYearFormat(long millisecond) {
        // The year is computed in the device zone. An instant at 20:00 UTC on the last day of a
        // year is already the next year at UTC+9.
        SimpleDateFormat formatOnlyYear = new SimpleDateFormat(ONLY_YEAR_FORMAT);
        Date lastDate = new Date(millisecond);

        // set time zone
        formatOnlyYear.setTimeZone(TimeZone.getDefault());

        return formatOnlyYear.format(lastDate);
    }

    /**
     * long(millisecond)을 기본 시간형식의 문자열로 표현하여 반환한다.
     *
     * @param millisecond 변경할 시간 (UTC+0 기준)
     * @return 기본 형식이 적용된 시간이 문자열로 반환 (yyyy-MM-dd HH:mm:ss.SSS)
     */
    public static String UTCLongToDefaultFormat(long millisecond) {
        return dateFormatUTC.format(new Date(millisecond));
    }

    /**
     * 이번 주 월~일 기간을 표시
     *
     * @return yy.MM.dd - yy.MM.dd
     */
    public static String getReportThisWeekPeriodFormat() {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();

        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so 2 - day moves back to Monday. For
        // Wednesday (4) the offset is -2.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        int monday_offset = 2 - day_of_week;

        // Sunday would give +1, the next Monday. Forcing -6 keeps Sunday as the last day of the
        // current week.
        if (day_of_week == Calendar.SUNDAY) {
            // 일요일이면 달력 계산이 안되므로 예외 처리
            monday_offset = - 6;
        }

        cal.add(Calendar.DAY_OF_YEAR, monday_offset);

        Date dateMonday = cal.getTime();

        // Monday plus 6 days is that week's Sunday.
        cal.add(Calendar.DAY_OF_YEAR, 6);
        Date dateSunday = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat(REPORT_PERIOD_DATE_FORMAT);
        String MONDAY = format.format(dateMonday);
        String SUNDAY = format.format(dateSunday);

        return MONDAY + " - " + SUNDAY;
    }

    /**
     * 지난 주 월~일 기간을 표시
     *
     * @return yy.MM.dd - yy.MM.dd
     */
    public static String getReportLastWeekPeriodFormat() {
        Calendar cal = Calendar.getInstance();

        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        // The extra -7 moves to the previous week's Monday. For Wednesday the offset is 2 - 4 - 7
        // = -9.
        int monday_offset = 2 - day_of_week - 7 ;

        // The formula would give -6 on Sunday, which is this week's Monday, so the offset is
        // forced to -13.
        if (day_of_week == Calendar.SUNDAY) {
            // 일요일이면 달력 계산이 안되므로 예외 처리
            monday_offset = -(13);
        }

        cal.add(Calendar.DAY_OF_YEAR, monday_offset);

        Date dateMonday = cal.getTime();

        cal.add(Calendar.DAY_OF_YEAR, 6);
        Date dateSunday = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat(REPORT_PERIOD_DATE_FORMAT);
        String MONDAY = format.format(dateMonday);
        String SUNDAY = format.format(dateSunday);

        return MONDAY + " - " + SUNDAY;
    }

    /**
     * 리포트에서 월간 학습 달력의 시작 날 리턴
     * @param str 문자열
     * @return 시작 날 기준 Calendar, 예외 발생시 null
     */
    public static Calendar getMonthLearnStartFormat(String str) {
        // Parses in the device zone. Callers must handle the null returned on a parse failure.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_LEARN_START);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();

            calendar = null;
        }

        return calendar;
    }

    /**
     * 월간 학습 날짜 형식
     * @param date date
     * @return yyyyMM
     */
    public static String getMonthLearnStartFormat(Date date) {
        // Formats in the device zone as four year digits followed by two month digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_LEARN_FORMAT);

        return simpleDateFormat.format(date);
    }

    /**
     * 월간 학습 날짜 형식
     * @param calendar calendar
     * @return yyyyMM
     */
    public static String getMonthLearnStartFormat(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_LEARN_FORMAT);
        Date date = calendar.getTime();

        return simpleDateFormat.format(date);
    }

    /**
     * 월간 학습 제목 날짜 형식
     * @param calendar calendar
     * @return yyyy년 M월 dd일
     */
    public static String getMonthLearnTitleFormat(Calendar calendar){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_LEARN_TITLE);
        Date date = calendar.getTime();

        return simpleDateFormat.format(date);
    }

    /**
     * 월간 학습 제목 날짜 형식
     * @param date date
     * @return yyyy년 M월 dd일
     */
    public static String getMonthLearnTitleFormat(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MONTH_LEARN_TITLE);

        return simpleDateFormat.format(date);
    }
}
