/*
 * Builds the About tab. onCreateView inflates the layout, makes each feature row and text link
 * start its own activity, and tints the three feature icons. The rating row shows a confirm dialog
 * before it calls launchMarket, while btnRate calls launchMarket directly. launchMarket opens this
 * app's store page through a market: URI and falls back to a toast when no app can handle it.
 * shareApp sends a plain-text store web link through the system chooser.
 */
package info.zalritra.lbgooglemap;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.zalritra.lbgooglemap.activities.MainStreetViewActivity;
import info.zalritra.lbgooglemap.activities.PrivacyPolicyActivity;

import java.util.Random;

public class AboutFragment extends Fragment {
    /**
     * These view references are looked up once in onCreateView and are kept in fields for as long
     * as this fragment instance exists.
     */
    private LinearLayout llDirections, llNearMe, llStreetView, llRating;
    private TextView tvVesion, tvNearme, tvDirection, tvStreetView, tvTitleAbout;
    private TextView tvPrivacy, tvContact;
    private Button btnRate, btnShare;
    private ImageView imgDirection, imgNearme, imgStreetView;

    // launch Play Store
    public void launchMarket() {
        // The package id comes from the running app, so the store link follows the applicationId
        // of whatever build is installed.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        llDirections = (LinearLayout) view.findViewById(R.id.ll_directions);
        llNearMe = (LinearLayout) view.findViewById(R.id.ll_near_me);
        llStreetView = (LinearLayout) view.findViewById(R.id.ll_my_streeview);
        tvNearme = (TextView) view.findViewById(R.id.tv_near_me);
        tvDirection = (TextView) view.findViewById(R.id.tv_directions);
        tvStreetView = (TextView) view.findViewById(R.id.tv_street_view);
        tvPrivacy= (TextView) view.findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(i);
            }
        });
        llRating = (LinearLayout) view.findViewById(R.id.ll_rating);
        // Tapping the rating row only reaches launchMarket through the dialog's positive button;
        // the negative button has a null listener, so it just dismisses the dialog.
        llRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.rate_app));
                builder.setMessage(getString(R.string.mgs_dialog_rate));
                builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        launchMarket();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();
            }
        });
        // The directions, near-me and street view rows each start their activity with no extras.
        llDirections.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent directions = new Intent(getActivity(), SearchTextLocationActivity.class);
                startActivity(directions);

            }
        });
        llNearMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent nearme = new Intent(getActivity(), NearGLActivity.class);
                startActivity(nearme);
            }
        });
        llStreetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent myStreetView = new Intent(getActivity(), MainStreetViewActivity.class);
                startActivity(myStreetView);
            }
        });
        tvVesion = (TextView) view.findViewById(R.id.tv_version);
        btnRate = (Button) view.findViewById(R.id.btn_rate);
        btnShare = (Button) view.findViewById(R.id.btn_share);

        tvTitleAbout = (TextView) view.findViewById(R.id.tv_title_about);
        // The title is upper-cased in code with the default locale, not stored upper-case in the
        // resource.
        tvTitleAbout.setText(getResources().getString(R.string.about).toUpperCase());
        tvContact= (TextView) view.findViewById(R.id.tv_contact);
        SpannableString content = new SpannableString(getString(R.string.contact_feedback));
        // The UnderlineSpan covers the whole text, from 0 to length, so the contact line looks
        // like a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvContact.setText(content);
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(getActivity(), FeedBackActivity.class);
                startActivity(i);
            }
        });
        // The version number is a literal joined to the localized prefix, not read from the
        // package, so this label changes only when this line is edited.
        tvVesion.setText(getResources().getString(R.string.vesion) + ": 2.5.8");
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                launchMarket();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        imgDirection = (ImageView) view.findViewById(R.id.img_directions);
        imgNearme = (ImageView) view.findViewById(R.id.img_nearme);
        imgStreetView = (ImageView) view.findViewById(R.id.img_mystreet_view);
        Random r = new Random();
        String[] arrayColors = getResources().getStringArray(R.array.colors);
        // One random index picks a single color that all three icons share; with five entries,
        // nextInt(5) gives 0 to 4. The array must not be empty, because nextInt(0) throws, and
        // every entry must be a string Color.parseColor accepts.
        String iconColor = arrayColors[r.nextInt(arrayColors.length)];
        // The casts need each icon's background to be a GradientDrawable, such as a shape
        // drawable; any other drawable type throws ClassCastException.
        GradientDrawable gradientDrawableDirection = (GradientDrawable) imgDirection.getBackground();
        GradientDrawable gradientDrawableNearme = (GradientDrawable) imgNearme.getBackground();
        GradientDrawable gradientDrawableStreetView = (GradientDrawable) imgStreetView.getBackground();
        gradientDrawableDirection.setColor(Color.parseColor(iconColor));
        gradientDrawableNearme.setColor(Color.parseColor(iconColor));
        gradientDrawableStreetView.setColor(Color.parseColor(iconColor));
        // The OVAL shape turns the tinted backgrounds into circles behind the icons.
        gradientDrawableDirection.setShape(GradientDrawable.OVAL);
        gradientDrawableNearme.setShape(GradientDrawable.OVAL);
        gradientDrawableStreetView.setShape(GradientDrawable.OVAL);
        ViewCompat.setBackground(imgDirection, gradientDrawableDirection);
        ViewCompat.setBackground(imgNearme, gradientDrawableNearme);
        ViewCompat.setBackground(imgStreetView, gradientDrawableStreetView);

        return view;
    }

    // share app
    public void shareApp() {
        // The shared text uses a fixed package string, while launchMarket uses getPackageName().
        // createChooser shows the app picker each time, even if the user has a default.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "info.zalritra.lbgooglemap");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
    }
}
