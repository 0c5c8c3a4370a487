/*
 * Holds one overlay's settings as public fields: an int effectPhoto, a path string, a center point
 * and a size. They start at a null path, center 0, 0 and size 100 by 100.
 */
package com.bradano.phototextanimation;

public class AnimationComp {
    public int effectPhoto;
    public String pathTextAnimation;
    public float centerX;
    public float centerY;
    public float widthText;
    public float heighText;

    public AnimationComp() {
        effectPhoto = 0;
        centerX = 0f;
        centerY = 0f;
        widthText = 100f;
        heighText = 100f;
    }

    /**
     * Copies every field into a new instance. The path String reference is shared, which does no
     * harm because Strings are immutable.
     */
    public AnimationComp cloneThis() {
        AnimationComp animationComp = new AnimationComp();
        animationComp.effectPhoto = effectPhoto;
        animationComp.pathTextAnimation = pathTextAnimation;
        animationComp.centerX = centerX;
        animationComp.centerY = centerY;
        animationComp.widthText = widthText;
        animationComp.heighText = heighText;
        return animationComp;
    }
}
