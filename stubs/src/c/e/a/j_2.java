// Stand-in for the in-house "tpmonitoring" metrics client (no public library), named c.e.a.j_2 in the app: a
// client holding base tags.
package c.e.a;

public final class j_2 {

    private final String tags;

    j_2(String tags) {
        this.tags = tags;
    }

    /** A metric builder with this client's tags plus the given ones. */
    public g_2 a(String extraTags) {
        return new g_2(extraTags == null || extraTags.isEmpty() ? tags : tags + "," + extraTags);
    }
}
