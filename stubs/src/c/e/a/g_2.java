// Stand-in for the in-house "tpmonitoring" metrics client (no public library), named c.e.a.g_2 in the app: records
// one metric line (name, value, unit, tags) for the next flush.
package c.e.a;

public final class g_2 {

    private final String tags;

    g_2(String tags) {
        this.tags = tags;
    }

    /** Counts count occurrences of category. */
    public void a(String category, int count) {
        m.record(category + " " + count + " count " + tags);
    }

    /** Records a measured value of category. */
    public void a(String category, double value, q unit) {
        m.record(category + " " + value + " " + unit.name().toLowerCase() + " " + tags);
    }
}
