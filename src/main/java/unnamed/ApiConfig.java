package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The date format of the stored sync dates. */
public class ApiConfig {

    public static final String DATE_FORMAT = "dd/MM/yyyy";

    public String currentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** The sync time stored with freshly fetched library data, in the same format. */
    public String getTimestamp() {
        return currentDate();
    }

    public Calendar parseDate(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        return calendar;
    }
}
