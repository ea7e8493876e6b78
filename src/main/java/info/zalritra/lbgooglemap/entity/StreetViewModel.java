package info.zalritra.lbgooglemap.entity;

/**
 * One Street View position in a list of them. MainStreetViewActivity only declares such a list,
 * so the class has no members yet.
 */
public class StreetViewModel {
}
