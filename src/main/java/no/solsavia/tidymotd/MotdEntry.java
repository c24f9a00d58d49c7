package no.solsavia.tidymotd;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

/** One message of the day; null date/time fields mean no restriction for that gate. */
record MotdEntry(List<String> lines, String icon, List<String> hover, int weight,
                 LocalDate from, LocalDate to, LocalTime dailyFrom, LocalTime dailyTo) {

    /** Gate check: date range (inclusive) and daily window — both must pass. */
    boolean eligible(LocalDateTime now) {
        // Settings sets from and to together or not at all, so a non-null from means to is also
        // non-null.
        if (from != null) {
            LocalDate date = now.toLocalDate();
            if (date.isBefore(from) || date.isAfter(to)) return false;
        }
        if (dailyFrom != null) {
            LocalTime time = now.toLocalTime();
            // If dailyFrom is later than dailyTo, the window spans midnight. For example,
            // 22:00-02:00 accepts 23:30 and 01:00 but rejects 03:00.
            boolean inside = !dailyFrom.isAfter(dailyTo)
                    ? (!time.isBefore(dailyFrom) && !time.isAfter(dailyTo))
                    : (!time.isBefore(dailyFrom) || !time.isAfter(dailyTo)); // wraps midnight
            if (!inside) return false;
        }
        return true;
    }
}
