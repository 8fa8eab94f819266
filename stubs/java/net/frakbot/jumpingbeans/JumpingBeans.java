// Stand-in for the JumpingBeans library (see README, stubs/), which no registry here serves:
// makes a range of a TextView's characters jump, and restores the text when stopped.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class JumpingBeans {
    private final TextView textView;
    private final CharSequence originalText;
    private final List<ValueAnimator> animators;

    private JumpingBeans(TextView textView, CharSequence originalText, List<ValueAnimator> animators) {
        this.textView = textView;
        this.originalText = originalText;
        this.animators = animators;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Stops every jump and gives the TextView its text back as it was. */
    public void stopJumping() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        textView.setText(originalText);
    }

    public static final class Builder {
        private final TextView textView;
        private int start, end;
        private boolean wave;
        private int loopDuration = 1300;

        Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * The library's makeTextJump throws for a span whose start is not below its end, but this
         * stub stores any values unchecked. With end at or below start, build adds no spans and
         * starts no animators.
         */
        public Builder makeTextJump(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setIsWave(boolean wave) {
            this.wave = wave;
            return this;
        }

        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        /** Puts one jumping span on each character of the range; in a wave each starts a little later. */
        public JumpingBeans build() {
            CharSequence original = textView.getText();
            SpannableStringBuilder text = new SpannableStringBuilder(original);
            List<ValueAnimator> animators = new ArrayList<>();
            int count = end - start;
            int height = (int) (textView.getTextSize() / 3);
            for (int i = 0; i < count; i++) {
                final JumpSpan span = new JumpSpan();
                text.setSpan(span, start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ValueAnimator animator = ValueAnimator.ofInt(0, -height, 0);
                animator.setDuration(loopDuration);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setStartDelay(wave ? (long) loopDuration * i / (2L * count) : 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        span.shift = (Integer) animation.getAnimatedValue();
                        textView.invalidate();
                    }
                });
                animators.add(animator);
            }
            textView.setText(text);
            for (ValueAnimator animator : animators) {
                animator.start();
            }
            return new JumpingBeans(textView, original, animators);
        }
    }

    /** Lifts its character by the animator's current shift, in pixels. */
    static final class JumpSpan extends MetricAffectingSpan {
        int shift;

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
