// Stands in for the route library's launch request (pers.victor.dramelor), written from the
// generated *_SmartPath classes, which read these fields.
package pers.victor.dramelor;

public class SmartPathEntity {
    public Object context;
    public Object intent;
    public String path;
    public boolean isForResult;
    public int requestCode;
    public boolean isTransition;
    public int enterAnim;
    public int exitAnim;
}
