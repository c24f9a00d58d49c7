/*
 * These tests call MotdEntry and Text directly, without booting a server. They check the
 * date-and-time gate of an entry, the choice between MiniMessage and & codes, and the padding of
 * centred lines.
 */
package no.solsavia.tidymotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The gates of MotdEntry and the text rules of Text. */
class RulesTest {

    @Test
    void gatesTakeWholeDaysAndDailyWindowsAcrossMidnight() {
        // Dates run from 2026-12-01 to 2026-12-31 with a daily window of 22:00 to 02:00 that
        // crosses midnight.
        MotdEntry night = new MotdEntry(List.of("x"), null, null, 1,
                LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 31), LocalTime.of(22, 0), LocalTime.of(2, 0));
        assertTrue(night.eligible(LocalDateTime.of(2026, 12, 1, 23, 30)));
        // The last date counts as a whole day, so the early hours of Dec 31 are inside the range.
        assertTrue(night.eligible(LocalDateTime.of(2026, 12, 31, 1, 0)));
        assertFalse(night.eligible(LocalDateTime.of(2026, 12, 31, 3, 0)));
        // 01:00 on Jan 1 is inside the daily window, but it is refused because its calendar date
        // is past the range.
        assertFalse(night.eligible(LocalDateTime.of(2027, 1, 1, 1, 0)));
    }

    @Test
    void aTagSendsTheLineThroughMiniMessageAndAmpersandCodesOtherwise() {
        // A tag sends the whole line through MiniMessage, so the & code stays literal text.
        assertEquals("§c&aRed", Text.SECTION.serialize(Text.parse("<red>&aRed")));
        // "<3" is not a tag, so & codes apply and "<3" is kept as written.
        assertEquals("§aGreen <3", Text.SECTION.serialize(Text.parse("&aGreen <3")));
    }

    @Test
    void centeringMeasuresInheritedBoldAndLeavesWideLinesAlone() {
        // "ab" is 12 px and bold adds 1 px a char, also for the nested "b": (270 - 14) / 2 / 4 = 32.
        assertEquals(" ".repeat(32) + "§la§c§lb",
                Text.SECTION.serialize(Text.motdLine("<CENTER><b>a<red>b</red></b></Center>")));
        String wide = "W".repeat(45);
        // A line too wide to pad is returned unchanged, with no leading spaces.
        assertEquals(wide, Text.SECTION.serialize(Text.motdLine("<center>" + wide)));
    }
}
