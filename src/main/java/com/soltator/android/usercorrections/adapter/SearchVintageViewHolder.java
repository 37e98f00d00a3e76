package com.soltator.android.usercorrections.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.vivinomodels.Region;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.views.ViewUtils;
import com.android.soltator.winedetails.WineTypeNames;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.usercorrections.R;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row for the narrow search results list. It shows wine name, winery, region with country flag,
 * type and thumbnail, and bolds the typed search words inside the wine name.
 */
public final class SearchVintageViewHolder extends VintageViewHolder implements VintageBindable {

    private final static Transformation roundedTransform = new RoundedTransformationBuilder()
            .cornerRadiusDp(5.0F).build();
    private final ImageView wineImageView;
    protected final TextView wineNameView;
    private final TextView wineryNameView;
    private final TextView regionView;
    private final TextView typeView;

    public SearchVintageViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_vintage_results, parent, false));
        wineImageView = itemView.findViewById(R.id.wineimage);
        wineNameView = itemView.findViewById(R.id.winename_textView);
        wineryNameView = itemView.findViewById(R.id.wineryname_textView);
        typeView = itemView.findViewById(R.id.txt_red);
        regionView = itemView.findViewById(R.id.region_country);
    }


    @Override
    public final void bind(final Vintage vintage, String typedText) {
        Region region = null;
        String country = null;
        Wine wine = vintage.getLocal_wine();
        if (wine != null) {
            region = wine.getLocal_region();
        }
        if (region != null) {
            country = region.getCountry();
        }
        String regionText = null;
        if (region != null && !TextUtils.isEmpty(region.getName())) {
            regionText = region.getName();
            if (!TextUtils.isEmpty(country)) {
                // The country value is used as a region code and shown in the user's locale. For
                // example, region "Rioja" with country "es" reads "Rioja, Spain" for an English
                // user.
                final String displayCountry = new Locale("", country).getDisplayCountry(MainApplication.userLocale);
                regionText += ", " + displayCountry;
            }
        } else if (!TextUtils.isEmpty(country)) {
            regionText = new Locale("", country).getDisplayCountry(MainApplication.userLocale);
        }

        // The region line and flag appear only when a country is known. A region name without a
        // country still leaves the view invisible.
        if (!TextUtils.isEmpty(country)) {
            final Context context = itemView.getContext();
            regionView.setCompoundDrawablesWithIntrinsicBounds(
                    ViewUtils.getCountryFlagDrawable(context, country), null, null, null);
            regionView.setVisibility(View.VISIBLE);
            regionView.setText(regionText);
        } else {
            // Make sure that the view is invisible but still takes up
            // the space.
            regionView.setVisibility(View.INVISIBLE);
        }
        String winery_name = "";
        if (wine != null) {
            wineNameView.setText(vintage.getLocal_wine().getName());
            typeView.setText(WineTypeNames.getWineTypeLabel(vintage.getLocal_wine().getType_id(), itemView.getContext()));

        } else {
            typeView.setText("");
        }

        if (wine != null && wine.getLocal_winery() != null) {
            winery_name = wine.getLocal_winery().getName();
        }

        if (!TextUtils.isEmpty(winery_name)) {
            wineryNameView.setText(winery_name);
        } else {
            wineryNameView.setText("");
        }

        // The plain name is set first so the row has text when no highlighting happens or a
        // highlight attempt throws. A successful highlight below replaces it.
        if(wine != null){
            wineNameView.setText(wine.getName());
        }else{
            wineNameView.setText("");
        }

        final Uri imageUrl = VintageHelper.getImageUrl(vintage);
        if (imageUrl != null) {
            RequestCreator creator = Picasso.with(itemView.getContext()).load(imageUrl);
            creator.fit();
            creator.centerCrop().placeholder(R.drawable.thumbnail_placeholder).error(R.drawable.thumbnail_placeholder).transform(roundedTransform).into(wineImageView, null);
        } else {
            Picasso.with(itemView.getContext()).cancelRequest(wineImageView);
            wineImageView.setImageResource(R.drawable.thumbnail_placeholder);
        }

        // The search text is split on single spaces. Each word is bolded case-insensitively in the
        // accent-stripped wine name. For example, the name "Château Margaux" and the text "chat
        // marg" give "<b>chat</b>eau <b>marg</b>aux". The bold part takes the typed casing, not
        // the name's.
        if (!TextUtils.isEmpty(typedText)) {
            String words[] = typedText.split(" ");

            if (words.length > 1) {
                String itemString = "";
                if (wine != null && wine.getName() != null)
                    itemString = vintage.getLocal_wine().getName();
                // Each pass rewrites itemString cumulatively, so a later word is matched against
                // text that already holds bold markers. The last successful setText is what the row
                // shows.
                for (int i = 0; i < words.length; i++) {
                    if (!TextUtils.isEmpty(words[i].trim())) {
                        try {
                            // A word that is only "/", ".", ">", "<" or "//" is skipped. One
                            // trailing '.', '/', '>' or '<' is cut from other words, so "margaux."
                            // matches as "margaux".
                            if (!words[i].trim().equals("/") && !words[i].trim().equals(".") && !words[i].trim().equals(">") && !words[i].trim().equals("<") && !words[i].trim().equals("//")) {
                                // Stripping combining marks also changes the displayed name. A
                                // highlighted name is shown without its accents.
                                itemString = Normalizer.normalize(itemString, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                                if (words[i].length() > 0 && (words[i].charAt(words[i].length() - 1) == '.' || words[i].charAt(words[i].length() - 1) == '/' || words[i].charAt(words[i].length() - 1) == '>' || words[i].charAt(words[i].length() - 1) == '<')) {
                                    words[i] = words[i].substring(0, words[i].length() - 1);
                                }

                                // The typed word is matched as literal text, not as a regular
                                // expression.
                                itemString = itemString.replaceAll("(?i)" + Pattern.quote(words[i].trim()), Matcher.quoteReplacement("\u0001" + words[i].trim() + "\u0002"));
                                Spanned result = Html.fromHtml(TextUtils.htmlEncode(itemString).replace("\u0001", "<b>").replace("\u0002", "</b>"));
                                wineNameView.setText(result);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                String itemString = "";
                if (vintage.getLocal_wine() != null)
                    itemString = vintage.getLocal_wine().getName();
                if (!TextUtils.isEmpty(words[0].trim())) {
                    try {
                        if (!words[0].trim().equals("/") && !words[0].trim().equals(".") && !words[0].trim().equals(">") && !words[0].trim().equals("<") && !words[0].trim().equals("//")) {
                            itemString = Normalizer.normalize(itemString, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                            if (words[0].length() > 0 && (words[0].charAt(words[0].length() - 1) == '.' || words[0].charAt(words[0].length() - 1) == '/' || words[0].charAt(words[0].length() - 1) == '>' || words[0].charAt(words[0].length() - 1) == '<')) {
                                words[0] = words[0].substring(0, words[0].length() - 1);
                            }
                            // Only the single-word path turns apostrophes into spaces before
                            // matching. For example, "d'arenberg" is matched as "d arenberg".
                            if (words[0].contains("'")) {
                                words[0] = words[0].replace("'", " ");
                            }
                            itemString = itemString.replaceAll("(?i)" + Pattern.quote(words[0].trim()), Matcher.quoteReplacement("\u0001" + words[0].trim() + "\u0002"));
                            Spanned result = Html.fromHtml(TextUtils.htmlEncode(itemString).replace("\u0001", "<b>").replace("\u0002", "</b>"));
                            wineNameView.setText(result);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }


    }
}
