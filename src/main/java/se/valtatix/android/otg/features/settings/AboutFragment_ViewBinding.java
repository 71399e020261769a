/*
 * Binding helper for AboutFragment: the constructor looks up the version TextView and the WebView
 * in the inflated layout and assigns them to the fragment's fields. unbind clears them again after
 * the parent binding is built or before it is released.
 */
package se.valtatix.android.otg.features.settings;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

public class AboutFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding
{
    /**
     * This is null once unbind has run, and it marks the binding as cleared.
     */
    private AboutFragment target;

    public AboutFragment_ViewBinding(AboutFragment target, View source)
    {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or has another type; the quoted name
        // appears in that error.
        target.aboutVersionValue = Utils.findRequiredViewAsType(source, R.id.about_version_value, "field 'aboutVersionValue'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.about_webview, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind()
    {
        AboutFragment target = this.target;
        // A second unbind call fails here instead of clearing the fields twice.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aboutVersionValue = null;
        target.webView = null;

        // This class's fields are cleared first, then the superclass clears its own bindings.
        super.unbind();
    }
}
