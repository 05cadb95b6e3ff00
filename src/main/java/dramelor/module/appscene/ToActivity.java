/*
 * Starts a chain of calls for scene screens. Optional setAnim and addFlags calls adjust the static
 * DrameLor state, then a to* method returns a fresh builder for one target activity. The builders
 * hold no fields, so whatever is set here travels with the extras they add.
 */
package dramelor.module.appscene;

/**
 * Entry point for scene screens; every builder it returns shares the static DrameLor.intent and
 * animation fields.
 */
public final class ToActivity {
    public ToActivity setAnim(int enterAnim, int exitAnim) {
        DrameLor.enterAnim = enterAnim;
        DrameLor.exitAnim = exitAnim;
        return this;
    }
    
    /**
     * Intent.addFlags ORs the bits into the existing flags, so repeated calls add to them rather
     * than replace them.
     */
    public ToActivity addFlags(int flags) {
        DrameLor.intent.addFlags(flags);
        return this;
    }
    
    public ToNewSceneActionActivity toNewSceneActionActivity() {
        return new ToNewSceneActionActivity();
    }
    
    public ToRepeatActivity toRepeatActivity() {
        return new ToRepeatActivity();
    }
    
    public ToAddSceneActivity toAddSceneActivity() {
        return new ToAddSceneActivity();
    }
    
    public ToSceneActionActivity toSceneActionActivity() {
        return new ToSceneActionActivity();
    }
    
    public ToNewSceneSelectConditionActivity toNewSceneSelectConditionActivity() {
        return new ToNewSceneSelectConditionActivity();
    }
    
    public ToSceneSelectConditionActivity toSceneSelectConditionActivity() {
        return new ToSceneSelectConditionActivity();
    }
    
}
