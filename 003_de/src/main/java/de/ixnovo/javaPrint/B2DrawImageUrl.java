/*
 * HTML-only element that places a small image from images/<urlTeil> and, when a target exists,
 * makes its top-left 22x22 area a link through an image map.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;

public class B2DrawImageUrl extends B2Draw
  {
    private String urlTeil;
    private Object htmlReference;
    private int pageReference;
    private B2LayoutDef layoutDef;


    public B2DrawImageUrl(int x, int y, int width, String urlTeil, Object htmlReference, B2LayoutDef layoutDef)
    {
      this.x = x;
      this.y = y;
      this.urlTeil = urlTeil;
      this.htmlReference = htmlReference;
      this.pageReference = 0;
      this.layoutDef = layoutDef;
    }


    public B2DrawImageUrl(int x, int y, int width, String urlTeil, int pageReference, B2LayoutDef layoutDef)
    {
      this.x = x;
      this.y = y;
      this.urlTeil = urlTeil;
      this.htmlReference = null;
      this.pageReference = pageReference;
      this.layoutDef = layoutDef;
    }

    public void writeHtml(int x, int y, B2FileOutputStream out, float htmlScaleFactor) throws Exception
    {


      String x1 = asPt((htmlScaleFactor * (x + this.x)));
      String y1 = asPt((htmlScaleFactor * (y + this.y)));
      String target = "";
      // A non-zero page number takes precedence and links to the numbered page through openChart.
      // Otherwise an HTML reference is looked up in layoutDef.targets, and with neither the image
      // is written with no link.
      if (pageReference != 0)
      {
        target = "javascript:openChart('" + layoutDef.getHtmlFileName() + "-" + new String(B2Convert.toChars(pageReference, 4)) + ".html')";
      }
      else
      {
        if (htmlReference != null)
        {
          target = layoutDef.targets.get(htmlReference).toString();
        }
      }

      // The span has a fixed size and a high z-index so the icon sits above the other absolutely
      // positioned content.
      out.schreibe("<span style=\"position:absolute; left:" + x1 + "; top:" + y1 + "; width: 22px; height: 50px; z-index:9000\">");
      if (!target.equals(""))
      {
        // The map name is the two point strings joined, such as "MAP28pt14pt", so two icons at the
        // same spot share a map name.
        out.schreibe("<map name=\"MAP" + x1 + y1 + "\">");
        out.schreibe("<area id=\"" + urlTeil + "\" shape=\"rect\" coords=\"0,0,22,22\" href=\"" + target + "\">");
        out.schreibe("</map>");
      }
      // usemap is set even when no map was written.
      out.schreibe("<img border=\"0\" src=\"images/" + urlTeil + "\" usemap=\"#MAP" + x1 + y1 + "\">");
      out.schreibe("</span>");
    }
  }
