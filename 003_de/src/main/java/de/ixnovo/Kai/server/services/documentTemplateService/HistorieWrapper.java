/*
 * Formats one history entry for templates: a display date, the user id, the text and the already
 * wrapped detail lines.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.pojo.Historie;

import java.util.List;

public class HistorieWrapper {
    private final String datum;
    private final String benutzer;
    private final String text;
    private final List<HisdetailWrapper> hisDetail;

    public HistorieWrapper(Historie historie, List<HisdetailWrapper> hisDetail) {
        StringBuilder sb = new StringBuilder(20);
        String timeStamp = historie.getZeitstempel();
        // Reads the timestamp as yyyyMMddHHmm digits and writes dd.MM.yyyy; a timestamp that is
        // null or shorter than 12 characters leaves the date empty.
        if(timeStamp != null && timeStamp.length()>=12) {
            sb.append(timeStamp.substring(6,8)).append(".").append(timeStamp.substring(4,6)).append(".").append(timeStamp.substring(0,4));
            // " HH:mm" is appended unless the hideTimes parameter holds something other than
            // "false"; it defaults to "false", so times show.
            if(B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("false"))
                sb.append(" ").append(timeStamp.substring(8,10)).append(":").append(timeStamp.substring(10,12));
        }
        this.datum = sb.toString();
        this.benutzer = historie.getUserid();
        // Drops the leading "Inventargut " prefix, 12 characters including the blank, from the
        // text.
        this.text = historie.getText1().startsWith("Inventargut ") ? historie.getText1().substring(12) : historie.getText1();
        this.hisDetail = hisDetail;
    }

    public String getDatum() { return datum; }

    public String getBenutzer() { return benutzer; }

    public String getText() { return text; }

    public List<HisdetailWrapper> getDetails() { return hisDetail; }
}
