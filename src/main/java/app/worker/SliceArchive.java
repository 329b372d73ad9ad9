/*
 * Concrete BaseSliceArchive subtype that adds no members of its own.
 */
package app.worker;

public final class SliceArchive extends BaseSliceArchive {}
