// Stands in for the route library's extra injector interface (pers.victor.dramelor), implemented
// by the generated *_DrameLor classes.
package pers.victor.dramelor;

public interface DrameLorInjector<T> {
    /** A null source means the target activity's own intent. */
    void inject(T target, Object source);
}
