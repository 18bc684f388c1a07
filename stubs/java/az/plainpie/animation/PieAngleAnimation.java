package az.plainpie.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import az.plainpie.PieView;

/**
 * Stands in for the plain pie sweep animation: the pie's arc grows from nothing to its
 * percentage over the animation's duration.
 */
public class PieAngleAnimation extends Animation {

    private final PieView pieView;

    public PieAngleAnimation(PieView pieView) {
        this.pieView = pieView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        pieView.setSweepFraction(interpolatedTime);
    }
}
