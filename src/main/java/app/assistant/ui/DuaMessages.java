/*
 * Holds the fixed, ordered lines the dua card shows. Arrays.asList gives a fixed-size list, so
 * adding or removing entries throws.
 */
package app.assistant.ui;

import java.util.Arrays;
import java.util.List;

/**
 * The dhikr lines the dua card shows in turn.
 */
public abstract class DuaMessages {
    public static final List<String> items = Arrays.asList(
            "سبحان الذي سخّر لنا هذا وما كنا له مقرنين",
            "سبحان الله وبحمده، سبحان الله العظيم",
            "لا إله إلا الله وحده لا شريك له",
            "أستغفر الله العظيم وأتوب إليه",
            "لا حول ولا قوة إلا بالله",
            "اللهم صلِّ وسلّم على نبينا محمد",
            "الحمد لله رب العالمين",
            "اللهم إني أسألك العفو والعافية");
}
