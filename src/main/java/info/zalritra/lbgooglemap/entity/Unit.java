package info.zalritra.lbgooglemap.entity;

/**
 * A unit of length or area: its symbol (e.g. "ha") and n, how many metres or square metres one
 * unit holds (e.g. 10000 for ha).
 */
public class Unit {
    private final String name;
    private final double n;

    public Unit(String name, double n) {
        this.name = name;
        this.n = n;
    }

    public String getName() {
        return name;
    }

    public double getN() {
        return n;
    }
}
