// Stands in for the route library's provider interface (pers.victor.dramelor), implemented by the
// generated *_SmartPath classes.
package pers.victor.dramelor;

public interface SmartPathInjector {
    void goActivity(SmartPathEntity entity);

    String getPath();
}
