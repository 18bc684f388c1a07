package animations;

import com.daimajia.androidanimations.library.YoYo;

public class AnimationRunner {

    /**
     * The returned composer plays the technique with playOn(view).
     */
    public static YoYo.AnimationComposer forTechnique(AnimationTechnique technique) {
        return YoYo.with(technique.getTechnique());
    }
}
