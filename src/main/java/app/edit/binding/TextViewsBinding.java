/*
 * Declares the five text views exposed by the data binding for this text layout, one of them a
 * gradient text view. The concrete subclass picks them from its mapped array and passes them to
 * this constructor, which forwards the component, root and observed-field count to
 * ViewDataBinding.
 */
package app.edit.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cydelor.base.view.GradientColorWithingDrawableTextView;

public abstract class TextViewsBinding extends ViewDataBinding {
    public final TextView firstText;
    public final GradientColorWithingDrawableTextView gradientText;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;
    protected TextViewsBinding(Object bindingComponent, View root, int localFieldCount,
                               TextView firstText, GradientColorWithingDrawableTextView gradientText,
                               TextView secondText, TextView thirdText, TextView fourthText) {
        super(bindingComponent, root, localFieldCount);
        this.firstText = firstText;
        this.gradientText = gradientText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }
}
