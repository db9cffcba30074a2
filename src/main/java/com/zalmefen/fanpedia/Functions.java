/*
 * String helpers that pull navigation data out of URLs loaded by the menu page: the target after
 * externallink=, the decoded title after navtitle=, and the link after navlink=, which is turned
 * into a loadable address. They read the static settings filled in by BaseActivity.onCreate, not
 * state of their own, so an instance made with new gives results only after some activity has been
 * created.
 */
package com.zalmefen.fanpedia;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import static android.content.ContentValues.TAG;

public class Functions extends BaseActivity
{
    public String getExternallink(String siteURL)
    {
        String navlink;

        // Precondition: the URL contains externallink=; the text after that marker is returned,
        // and without it index 1 is out of range.
        String[] partsLink1 = siteURL.split("externallink=");
        navlink = partsLink1[1];

        Log.e(TAG,"• Functions | getExternallink: "+navlink);

        return navlink;
    }

    public String getNavtitle(String siteURL)
    {
        String navtitle = "";

        Log.e(TAG,"• Functions | getNavtitle");

        // The check needs the leading & but the split does not, so
        // "p?navlink=12&navtitle=Hero%20List" gives "Hero List" after decoding; without the marker
        // the result is the empty string.
        if (siteURL.contains("&navtitle="))
        {
            String[] partsNavLink = siteURL.split("navtitle=");
            navtitle = partsNavLink[1];
        }
        navtitle = Uri.decode(navtitle);

        Log.e(TAG,"• Functions | getNavtitle: "+navtitle);

        return navtitle;
    }

    public String getNavlink(String siteURL)
    {
        String navlink, nfont;

        String[] partsLink = siteURL.split("navlink=");

        // Example: "p?navlink=12&navtitle=Hero" gives "12"; a URL with no navlink= fails at
        // partsLink[1].
        if (partsLink[1].contains("&navtitle="))
        {
            String[] partsLink1 = partsLink[1].split("&navtitle=");
            navlink = partsLink1[0];
        }
        else
        {
            navlink = partsLink[1];
        }

        // Only 13, 14, 17 and 19 pass through; any other saved size, including the default 0,
        // becomes font=15.
        if(app_font_size == 17)
        {
            nfont = "font=17";
        }
        else if(app_font_size == 19)
        {
            nfont = "font=19";
        }
        else if(app_font_size == 13)
        {
            nfont = "font=13";
        }
        else if(app_font_size == 14)
        {
            nfont = "font=14";
        }
        else
        {
            nfont = "font=15";
        }

        // Offline the link is returned unchanged. Online, a full https link gets the font and
        // d=app as extra query parameters, joined with & if it already has a query. Anything else
        // is taken as a page id, so 12 with size 0 becomes app_domain +
        // "/app/reader.php?id=12&font=15".
        if(app_online)
        {
            if(navlink.contains("https://"))
            {
                if(navlink.contains("?"))
                {
                    navlink = navlink + "&" + nfont + "&d=app";
                }
                else {
                    navlink = navlink + "?" + nfont + "&d=app";
                }
            }
            else
            {
                navlink = app_domain + "/app/reader.php?id=" + navlink + "&" + nfont;

            }
        }

        Log.d(TAG,"• Functions | getNavlink: "+navlink + " | Online: "+app_online);

        return navlink;
    }

    public void goEmail()
    {
        Log.e(" Functions | Send email","");

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:?subject=" + getString(R.string.app_support) + "&body=Your app is awesome. :) " + "&to=" + getString(R.string.app_email)));

        // The chooser lets the user pick which app handles the mailto URI built from the support
        // subject and address resources.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
}
