package com.daimajia.slider.library.Animations;

/**
 * STAND-IN for the daimajia slider library's DescriptionAnimation (the served 1.1.5 lacks what
 * FragmentHome calls and pulls the old support library). Here slides change without animation.
 */
public class DescriptionAnimation {
}
