/*
 * Shows one step image of a tutorial, loaded by Fresco from a remote URL. newInstance stores the
 * tutorial and page indices in the arguments, and onCreate reads them back. onCreateView builds
 * the URL from the url_prefix string, the tutorial index and the one-based page number. Example:
 * tutorial 3, page 0 gives prefix + "3/1.png". The image is drawn with a progress bar while
 * loading, scaled with FIT_CENTER, and can be tapped to retry after a failed load.
 */
package com.pellerel.howtodrawbabyshark;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class TutorialFragment extends Fragment {

    int tutorialI;
    int pageI;

    static TutorialFragment newInstance(int tutorialI, int pageI) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("tutorialI", tutorialI);
        args.putInt("pageI", pageI);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tutorialI = getArguments().getInt("tutorialI");
        pageI = getArguments().getInt("pageI");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_fragment, null);
        SimpleDraweeView image = view.findViewById(R.id.image);
        String urlPrefix = getString(R.string.url_prefix);
        String tutorialI_s = Integer.toString(tutorialI);
        // pageI is zero-based, but the image files are numbered from 1.
        String pageI_s = Integer.toString(pageI + 1);
        // With tap-to-retry enabled, a failed download can be reloaded by tapping the image.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(urlPrefix + tutorialI_s + '/' + pageI_s + ".png")).setTapToRetryEnabled(true).build();
        ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable();
        // The progress bar uses a fixed colour given as a hex string.
        progressBarDrawable.setColor(Color.parseColor("#cccccc"));
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setProgressBarImage(progressBarDrawable).build();
        // The controller supplies the image source, and the hierarchy supplies the scaling and
        // progress drawables. Both are needed for the view to load and show the image.
        image.setController(controller);
        image.setHierarchy(hierarchy);
        return view;
    }

}
