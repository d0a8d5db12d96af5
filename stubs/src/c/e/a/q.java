// Stand-in for the in-house "tpmonitoring" metrics client (no public library), named c.e.a.q in the app: the unit
// of a recorded value.
package c.e.a;

public enum q {
    NONE
}
