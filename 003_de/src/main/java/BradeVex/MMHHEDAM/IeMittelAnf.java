/*
 * Holds one funding-request record. The analyseLineNNN methods fill it from EDA lines, each
 * copying the numbered fields of one line type into the matching key and text items. It derives
 * grouping and sort keys, a category number and a payment reference with a modulo-11 check digit
 * from those items. addChild folds child records into a parent: categories are merged by text and
 * prior years by year, and hasValues is ORed up the tree.
 */
package BradeVex.MMHHEDAM;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

  public class IeMittelAnf extends B2InfoElement {

    public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
    public B2DataElementKeyItem haushalt = new B2DataElementKeyItem(3);
    public B2DataElementKeyItem hhJahr = new B2DataElementKeyItem(5);
    public B2DataElementKeyItem plan = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem bs = new B2DataElementKeyItem(2);
    public B2DataElementKeyItem hhBez = new B2DataElementKeyItem(30);
    public B2DataElementKeyItem sabute = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem glieder = new B2DataElementKeyItem(5);
    public B2DataElementKeyItem grupie = new B2DataElementKeyItem(7);
    public B2DataElementKeyItem ukto = new B2DataElementKeyItem(5);
    public B2DataElementStringItem bez1 = new B2DataElementStringItem(40);
    public B2DataElementStringItem bez2 = new B2DataElementStringItem(40);
    public B2DataElementKeyItem zusOrgA = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem zusOrgB = new B2DataElementKeyItem(4);
    public B2DataElementStringItem zusOrgBez = new B2DataElementStringItem(30);
    public B2DataElementKeyItem bewOrgA = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem bewOrgB = new B2DataElementKeyItem(4);
    public B2DataElementStringItem bewOrgBez = new B2DataElementStringItem(30);
    public B2DataElementKeyItem planun = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem untkon1 = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem masart = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem masnum = new B2DataElementKeyItem(8);
    public B2DataElementStringItem masbez = new B2DataElementStringItem(30);
    public B2DataElementKeyItem disart = new B2DataElementKeyItem(3);
    public B2DataElementStringItem disbez = new B2DataElementStringItem(30);
    public B2DataElementKeyItem bezken = new B2DataElementKeyItem(1);
    public B2DataElementKeyItem bezber = new B2DataElementKeyItem(1);
    public B2DataElementStringItem bezbert = new B2DataElementStringItem(30);
    public B2DataElementKeyItem bezirk1 = new B2DataElementKeyItem(5);
    public B2DataElementStringItem beztex1 = new B2DataElementStringItem(6);
    public B2DataElementStringItem unechteDE1 = new B2DataElementStringItem(1);
    public B2DataElementStringItem unechteDE2 = new B2DataElementStringItem(4);
    public B2DataElementStringItem unechteDE3 = new B2DataElementStringItem(2);
    public B2DataElementStringItem gegensDE1 = new B2DataElementStringItem(1);
    public B2DataElementStringItem gegensDE2 = new B2DataElementStringItem(4);
    public B2DataElementStringItem gegensDE3 = new B2DataElementStringItem(2);

    /**
     * Keyed by the child's getKeyB, so iteration follows key-string order. A second child with the
     * same key replaces the first in this map, although its categories and prior years are still
     * merged.
     */
    public TreeMap children = new TreeMap();
    public Vector vorjahre = new Vector();
    public Vector arten = new Vector();
    public HashMap artenMap = new HashMap();
    public HashMap vorjahreMap = new HashMap();
    public boolean hasValues = false;

    public Iterator childIterator;

    public IeMittelAnf() {
    }

    /**
     * The key and text items are copied, but not ukto, bez2, masart, masnum, masbez, bezirk1 or
     * beztex1, and none of the collections. The copy therefore starts with no children, categories
     * or prior years.
     */
    public IeMittelAnf(IeMittelAnf ie) {
      mandant.copyFrom(ie.mandant);
      haushalt.copyFrom(ie.haushalt);
      hhJahr.copyFrom(ie.hhJahr);
      plan.copyFrom(ie.plan);
      bs.copyFrom(ie.bs);
      hhBez.copyFrom(ie.hhBez);
      sabute.copyFrom(ie.sabute);
      glieder.copyFrom(ie.glieder);
      grupie.copyFrom(ie.grupie);
      bez1.copyFrom(ie.bez1);
      zusOrgA.copyFrom(ie.zusOrgA);
      zusOrgB.copyFrom(ie.zusOrgB);
      zusOrgBez.copyFrom(ie.zusOrgBez);
      bewOrgA.copyFrom(ie.bewOrgA);
      bewOrgB.copyFrom(ie.bewOrgB);
      bewOrgBez.copyFrom(ie.bewOrgBez);
      planun.copyFrom(ie.planun);
      untkon1.copyFrom(ie.untkon1);
      disart.copyFrom(ie.disart);
      disbez.copyFrom(ie.disbez);
      bezken.copyFrom(ie.bezken);
      bezber.copyFrom(ie.bezber);
      bezbert.copyFrom(ie.bezbert);
      unechteDE1.copyFrom(ie.unechteDE1);
      unechteDE2.copyFrom(ie.unechteDE2);
      unechteDE3.copyFrom(ie.unechteDE3);
      gegensDE1.copyFrom(ie.gegensDE1);
      gegensDE2.copyFrom(ie.gegensDE2);
      gegensDE3.copyFrom(ie.gegensDE3);
    }

    public String getKeyA() {
      // String concatenation uses each item's toString, so the key is mandant, haushalt, sabute,
      // glieder and grupie in that order.
      return ""+mandant+haushalt+sabute+glieder+grupie;
    }

    /**
     * ukto is appended only when it has non-blank content, so records without one share key A.
     */
    public String getKeyB() {
      if (ukto.toString().trim().length() == 0)
        return getKeyA();
      else
        return getKeyA()+ukto;
    }

    /**
     * Putting mandant, haushalt and the responsible organisation before key B groups records by
     * organisation before account when they are sorted.
     */
    public String getSortKey() {
      return ""+mandant+haushalt+zusOrgA+zusOrgB+getKeyB();
    }

    /**
     * Only the first character of the trimmed grupie is compared, so the string ranges act as
     * digit ranges. "5110" gives "5" and category 0, a leading "3" gives 3, and any character
     * outside 0–9 gives 999.
     */
    public int kategorie() {
      String s = grupie.toString().trim().substring(0,1);
      if (s.compareTo("4") >= 0 && s.compareTo("8") <= 0) return 0;
      if (s.compareTo("0") >= 0 && s.compareTo("2") <= 0) return 1;
      if (s.compareTo("9") == 0) return 2;
      if (s.compareTo("3") == 0) return 3;
      return 999;
    }

    /**
     * For sabute "1", glieder "12345" and grupie "4567", s is "123 3 456 " and the result is "123
     * 3 456 7". For sabute "2" the check digit is taken over s2, which leaves out the glieder
     * prefix that the printed s still carries.
     */
    public String kassenzeichen() {
      if (sabute.toString().equals("1")) {
        String s = glieder.toString().substring(0,3)+" 3 "+
          grupie.toString().substring(0,3)+" ";
        return s+modulo11(s);
      }
      else if (sabute.toString().equals("2")) {
        String s = glieder.toString().substring(0,3)+" "+
          grupie.toString().substring(0,3)+" 700 "+
          grupie.toString().substring(3,4)+" ";
        String s2 = grupie.toString().substring(0,3)+" 700 "+
          grupie.toString().substring(3,4)+" ";
        return s+modulo11(s2);
      }
      return "";
    }

    /**
     * Digits are weighted from the right with 2, 3, ... 7 and then 2 again, and blanks are
     * skipped. For "123 3 456 " the sum is 6*2+5*3+4*4+3*5+3*6+2*7+1*2 = 92. 92 mod 11 = 4 gives
     * 11-4 = 7, and a remainder of 0 or 1 gives 0.
     */
    public static int modulo11(String s) {
      char[] chars = s.toCharArray();
      int ix1,result = 0,mult = 2;
      for (ix1 = chars.length-1; ix1 >= 0; ix1--) {
        if (chars[ix1] == ' ') continue;
        result += Character.digit(chars[ix1],10)*mult;
        if (++mult > 7) mult = 2;
      }
      result %= 11;
      if (result <= 1) return 0;
      return 11-result;
    }

    /**
     * This overloads rather than overrides Object.equals, so collection lookups such as
     * Vector.contains do not call it.
     */
    public boolean equals(IeMittelAnf ie) {
      return getKeyB().equals(ie.getKeyB());
    }

    /**
     * A category seen for the first time is copied with its text only and appended, which keeps
     * first-seen order. addArt then adds the child's rows onto it by year. Prior years are merged
     * the same way, keyed by jahr.
     */
    public void addChild(IeMittelAnf ie) {
      int ix1;
      children.put(ie.getKeyB(),ie);
      hasValues |= ie.hasValues;
      for(ix1 = 0; ix1 < ie.arten.size(); ix1++) {
        IeArt iea = (IeArt)ie.arten.get(ix1);
        if (!artenMap.containsKey(iea.text.toString())) {
          IeArt ieb = new IeArt(iea);
          artenMap.put(ieb.text.toString(),ieb);
          arten.add(ieb);
        }
        IeArt ieb = (IeArt)artenMap.get(iea.text.toString());
        ieb.addArt(iea);
      }
      for(ix1 = 0; ix1 < ie.vorjahre.size(); ix1++) {
        IeVorjahr iev = (IeVorjahr)ie.vorjahre.get(ix1);
        if (!vorjahreMap.containsKey(iev.jahr.toString())) {
          IeVorjahr iew = new IeVorjahr(iev);
          vorjahreMap.put(iew.jahr.toString(),iew);
          vorjahre.add(iew);
        }
        IeVorjahr iew = (IeVorjahr)vorjahreMap.get(iev.jahr.toString());
        iew.addVorjahr(iev);
      }
    }

    public void analyseLine103(B2LineEDA lin) throws Exception {
      mandant.setContent(lin.getFieldContent("102"));
      haushalt.setContent(lin.getFieldContent("103"));
      hhJahr.setContent(lin.getFieldContent("104"));
      plan.setContent(lin.getFieldContent("105"));
      bs.setContent(lin.getFieldContent("106"));
      hhBez.setContent(lin.getFieldContent("107"));
    }

    /**
     * Field 109 is split on blanks by B2Convert.parseArgs. The first three parts become sabute,
     * glieder and grupie, so at least three parts are needed.
     */
    public void analyseLine105(B2LineEDA lin) throws Exception {
      String[] sa = B2Convert.parseArgs(lin.getFieldContent("109")," ",false);
      sabute.setContent(sa[0]);
      glieder.setContent(sa[1]);
      grupie.setContent(sa[2]);
      bez1.setContent(lin.getFieldContent("110"));
    }

    /**
     * This fills the same account items as analyseLine105 from separate fields. It is the only
     * method here that sets ukto, which makes getKeyB differ from getKeyA.
     */
    public void analyseLine170(B2LineEDA lin) throws Exception {
      sabute.setContent(lin.getFieldContent("821"));
      glieder.setContent(lin.getFieldContent("822"));
      grupie.setContent(lin.getFieldContent("823"));
      ukto.setContent(lin.getFieldContent("824"));
      bez1.setContent(lin.getFieldContent("825"));
    }

    public void analyseLine106(B2LineEDA lin) throws Exception {
      bez2.setContent(lin.getFieldContent("112"));
    }

    public void analyseLine108(B2LineEDA lin) throws Exception {
      zusOrgA.setContent(lin.getFieldContent("113"));
      zusOrgB.setContent(lin.getFieldContent("114"));
      zusOrgBez.setContent(lin.getFieldContent("115"));
    }

    public void analyseLine111(B2LineEDA lin) throws Exception {
      bewOrgA.setContent(lin.getFieldContent("118"));
      bewOrgB.setContent(lin.getFieldContent("119"));
      bewOrgBez.setContent(lin.getFieldContent("120"));
    }

    /**
     * planun is also set by line types 157, 154 and 151, so the line analysed last decides its
     * value. masart and masnum are shared the same way with 115.
     */
    public void analyseLine165(B2LineEDA lin) throws Exception {
      planun.setContent(lin.getFieldContent("662"));
    }

    public void analyseLine157(B2LineEDA lin) throws Exception {
      planun.setContent(lin.getFieldContent("612"));
      untkon1.setContent(lin.getFieldContent("613"));
    }

    public void analyseLine154(B2LineEDA lin) throws Exception {
      planun.setContent(lin.getFieldContent("594"));
    }

    public void analyseLine151(B2LineEDA lin) throws Exception {
      planun.setContent(lin.getFieldContent("582"));
      untkon1.setContent(lin.getFieldContent("583"));
      masart.setContent(lin.getFieldContent("585"));
      masnum.setContent(lin.getFieldContent("586"));
      masbez.setContent(lin.getFieldContent("589"));
    }

    public void analyseLine115(B2LineEDA lin) throws Exception {
      masart.setContent(lin.getFieldContent("131"));
      masnum.setContent(lin.getFieldContent("137"));
    }

    public void analyseLine117(B2LineEDA lin) throws Exception {
      disart.setContent(lin.getFieldContent("135"));
      disbez.setContent(lin.getFieldContent("136"));
    }

    public void analyseLine133(B2LineEDA lin) throws Exception {
      bezken.setContent(lin.getFieldContent("232"));
      bezber.setContent(lin.getFieldContent("237"));
      bezbert.setContent(lin.getFieldContent("238"));
    }

    public void analyseLine135(B2LineEDA lin) throws Exception {
      bezirk1.setContent(lin.getFieldContent("242"));
      beztex1.setContent(lin.getFieldContent("243"));
    }

    public void analyseLine126(B2LineEDA lin) throws Exception {
      unechteDE1.setContent(lin.getFieldContent("176"));
      unechteDE2.setContent(lin.getFieldContent("177"));
      unechteDE3.setContent(lin.getFieldContent("178"));
    }

    public void analyseLine127(B2LineEDA lin) throws Exception {
      gegensDE1.setContent(lin.getFieldContent("182"));
      gegensDE2.setContent(lin.getFieldContent("183"));
      gegensDE3.setContent(lin.getFieldContent("184"));
    }

  }
