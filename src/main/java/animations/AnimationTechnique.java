/*
 * Enum wrapping the animation library's Techniques; getTechnique returns the wrapped value, which
 * AnimationRunner passes to YoYo.
 */
package animations;

import com.daimajia.androidanimations.library.Techniques;

public enum AnimationTechnique {

    FadeInUp(Techniques.FadeInUp);

    private final Techniques technique;

    AnimationTechnique(Techniques technique) {
        this.technique = technique;
    }

    public Techniques getTechnique() {
        return technique;
    }
}
