/*
 * Backs the dialog that changes or deletes a license version. onInitContext fills a
 * ContextLizenzVersion from the parent ContextLizenz: it sets caption and mode from the action
 * code, picks a version, and copies each feature's expiry into the gueltigBis and isLicensed maps,
 * keyed by feature name. The index-based getters and setters read and write only those maps.
 * uebernehmen writes the maps back into context.version's features and pops the context, while
 * zurueck pops without writing. onInitContext must run first, because every other method uses
 * context.version and the maps it creates.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzFeatureMain;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.spring.PojoHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CtrlLizenzVersion extends B2SubCtrl
{
  /**
   * Binds this controller to dialog contexts of type ContextLizenzVersion.
   */
  public CtrlLizenzVersion()
  {
    super(ContextLizenzVersion.class);
  }

  /**
   * Acts only when the new context is a ContextLizenzVersion opened from a ContextLizenz; in every
   * other case it does nothing.
   */
  @Override
  public void onInitContext(B2Action action, B2DialogContext newContext) throws DatabaseException
  {
    if (newContext instanceof ContextLizenzVersion && action.getContext() instanceof ContextLizenz)
    {
      ContextLizenzVersion context = (ContextLizenzVersion) newContext;
      ContextLizenz contextLizenz = (ContextLizenz) action.getContext();

      // Any other action code leaves caption and mode as they are and skips the
      // alleVersionenAendern flag.
      if (action.getActionCode().equals("!updateVersion"))
      {
        context.setCaption("Lizenzart ändern");
        context.setModeUpdate();
        context.alleVersionenAendern = false;
      }
      else if (action.getActionCode().equals("!updateAlleVersionen"))
      {
        context.setCaption("Alle Lizenzarten ändern");
        context.setModeUpdate();
        context.alleVersionenAendern = true;
      }
      else if (action.getActionCode().equals("!deleteVersion"))
      {
        context.setCaption("Lizenzart löschen");
        context.setModeDelete();
      }

      // -------------------------------------------------- //
      // alle Kontext-spezifischen Variablen neu initialisieren
      // -------------------------------------------------- //
      context.darfLizenzErstellen = contextLizenz.darfLizenzErstellen;
      // Checkboxes are editable except in delete mode; uebernehmen also skips writing back when
      // this is false.
      context.isLicensedEnabled = !context.isModeDelete();
      // New maps on every init, so entries from an earlier opening of the dialog are not carried
      // over.
      context.gueltigBis = new HashMap<>();
      context.isLicensed = new HashMap<>();

      // -------------------------------------------------- //
      // aktuelle Version ermitteln
      // -------------------------------------------------- //

      if (contextLizenz.selectedValue instanceof LizenzMandant)
      {
        LizenzMandant lm = (LizenzMandant) contextLizenz.selectedValue;
        // A mandant's version is the parent of its MAIN feature.
        LizenzFeatureMain lfMain = (LizenzFeatureMain) lm.getFeature(LizenzFeature.MAIN);

        context.maxAnzahlInventare = lfMain.getMaxInventarAnzahl();
        // Serialization clone, so the dialog edits a copy rather than the selected mandant's
        // version object.
        context.version = PojoHelper.createPojoCloneBySerialization(lfMain.getParent());
      }
      else if (contextLizenz.selectedValue instanceof LizenzVersion)
      {
        context.version = PojoHelper.createPojoCloneBySerialization((LizenzVersion) contextLizenz.selectedValue);
        LizenzFeatureMain lfMain = (LizenzFeatureMain) context.version.getFeature(LizenzFeature.MAIN);

        context.maxAnzahlInventare = lfMain.getMaxInventarAnzahl();
      }
      else
      {
        /*
         * Nun muss geschaut werden, ob die verschiedenen Mandanten in
         * der Lizenz alle denselben Versionsnamen haben. Ist das der Fall weiss
         * die Lizenz bereichsübergreifend welche Version diese hat und es können
         * die FeatureUsed Flags exakt übernommen werden.
         */
        context.version = null;

        // ------------------------------------------------------------------------ //
        // iteriere über alle Mandanten
        // ------------------------------------------------------------------------ //
        for (LizenzMandant lm : contextLizenz.lizenz.getMandantList())
        {
          LizenzVersion lv = ((LizenzFeatureMain) lm.getFeature(LizenzFeature.MAIN)).getParent();

          // The first mandant's version becomes the comparison base; the feature check below then
          // compares it with itself and always passes.
          if (context.version == null)
          {
            // -------------------------------------------------- //
            // erste Version als Vergleichsbasis merken
            // -------------------------------------------------- //
            context.version = lv;
          }
          else if (!context.version.getName().equals(lv.getName()))
          {
            // -------------------------------------------------- //
            // unterschiedliche Versionen
            // -------------------------------------------------- //
            context.version = null;
            break;
          }

          // ------------------------------------------------------------------------ //
          // gleiche Version in mehreren Bereichen
          // ------------------------------------------------------------------------ //
          if (context.version != null)
          {
            for (LizenzFeature lf : context.version.getFeatureList())
            {
              LizenzFeature lf2 = lv.getFeature(lf);

              // Dates count as different only if they are not the same reference, the base date is
              // non-null and equals() fails; a null base date never counts. Example: mandant A has
              // feature F until a date D and B has F until D too, so the common version is kept;
              // if B has any other date, the version becomes null and STANDARD is used.
              if (lf.getGueltigBis() != lf2.getGueltigBis() &&
                  lf.getGueltigBis() != null &&
                  !lf.getGueltigBis().equals(lf2.getGueltigBis()))
              {
                context.version = null;
                break;
              }
            }
            if (context.version == null) break;
          }
        }

        // With several mandants there is no single maximum, so uebernehmen writes null into the
        // MAIN feature.
        context.maxAnzahlInventare = null;
      }

      // Falls back to LizenzVersion.STANDARD when the versions differ or the mandant list is
      // empty; either way a clone is stored, not the source object.
      context.version = PojoHelper.createPojoClone(context.version == null ? LizenzVersion.STANDARD : context.version);

      context.versionList = new ArrayList<>();

      // -------------------------------------------------- //
      // Liste befüllen
      // -------------------------------------------------- //
      for (LizenzVersion lv : LizenzVersion.VERSIONEN) {
        // The current version goes in as the same object so the selection matches it; other
        // versions are added as clones only if they are neither extensions nor deprecated. A
        // deprecated current version is still listed.
        if (context.version.getId().equals(lv.getId()))
        {
          context.versionList.add(context.version);
        }
        else if (!lv.isExtension() && !lv.isDeprecated())
        {
          context.versionList.add(PojoHelper.createPojoCloneBySerialization(lv));
        }
      }

      List<LizenzFeature> featureList = context.version.getFeatureList();

      // -------------------------------------------------- //
      // Featureflags in die Maps übernehmen
      // -------------------------------------------------- //
      for (LizenzFeature lf : featureList)
      {
        // -------------------------------------------------- //
        // Für jedes Feature der Liste wird das Ablaufdatum
        // in der Map gespeichert. Jedes Feature welches ein
        // Ablaufdatum hat, ist als "Lizensiert" markiert.
        // -------------------------------------------------- //
        context.gueltigBis.put(lf.getName(), lf.getGueltigBis());
        // A feature counts as licensed exactly when it has an expiry; uebernehmen uses
        // Long.MAX_VALUE for licensed without a date.
        context.isLicensed.put(lf.getName(), lf.getGueltigBis() != null);
      }
    }
  }

  /**
   * Counts and captions index into context.version's feature list, the same order the other index
   * methods use.
   */
  public Integer getFeatureCount(ContextLizenzVersion context)
  {
    return context.version.getFeatureList().size();
  }

  public String getFeatureCaption(ContextLizenzVersion context, Integer i)
  {
    return context.version.getFeatureList().get(i).getName();
  }

  /**
   * An out-of-range index or a missing map entry yields false.
   */
  public boolean getFeatureLicensed(ContextLizenzVersion context, Integer i)
  {
    Boolean result = null;

    List<LizenzFeature> lfList = context.version.getFeatureList();
    if (lfList.size() > i)
    {
      result = context.isLicensed.get(lfList.get(i).getName());
    }

    return result == null ? false : result;
  }

  /**
   * An index past the list end is ignored.
   */
  public void setFeatureLicensed(ContextLizenzVersion context, Integer i, boolean value)
  {
    List<LizenzFeature> lfList = context.version.getFeatureList();
    if (lfList.size() > i)    // NOSONAR
    {
      context.isLicensed.put(lfList.get(i).getName(), value);
    }
  }

  public void setGueltigBis(ContextLizenzVersion context, Integer i, String value)
  {
    List<LizenzFeature> lfList = context.version.getFeatureList();
    if (lfList.size() > i)    // NOSONAR
    {
      String name = lfList.get(i).getName();

      // A null or empty value clears the date; otherwise it is parsed with Const.SDF_ddMMyyyy into
      // epoch millis, and a parse failure becomes a RuntimeException.
      if (value == null || value.isEmpty())
      {
        context.gueltigBis.put(name, null);
      }
      else
      {
        try
        {
          context.gueltigBis.put(name, Const.SDF_ddMMyyyy.parse(value).getTime());
        } catch (ParseException e)
        {
          throw new RuntimeException("Datum ungültig.");
        }
      }
    }
  }

  public String getGueltigBis(ContextLizenzVersion context, Integer i)
  {
    String result = null;

    List<LizenzFeature> lfList = context.version.getFeatureList();
    if (lfList.size() > i)    // NOSONAR
    {
      Long gueltigBis = context.gueltigBis.get(lfList.get(i).getName());

      // Long.MAX_VALUE marks a licensed feature without an end date, so it is shown as an empty
      // field, like a missing date.
      if (gueltigBis != null && !gueltigBis.equals(Long.MAX_VALUE))
      {
        result = Const.SDF_ddMMyyyy.format(gueltigBis);
      }
      else
      {
        result = null;
      }
    }

    return result;
  }

  /**
   * Leaves the dialog without writing the maps back.
   */
  public void zurueck(ContextLizenzVersion context)
  {
    context.getWindow().popContext();
  }

  public void uebernehmen(ContextLizenzVersion context)
  {
    // In delete mode nothing is written into the features.
    if (context.isLicensedEnabled)
    {
      // -------------------------------------------------- //
      // Lizenzstatus und Ablaufdatum aus den Maps in die
      // Features übernehmen. Lizensierte Features ohne
      // Ablaufdatum gelten unbegrenzt.
      // -------------------------------------------------- //
      for (LizenzFeature lf : context.version.getFeatureList())
      {
        // Unboxing relies on init having put an entry for every feature name. Example: licensed
        // with no date gets Long.MAX_VALUE, licensed with a date keeps that date, and unlicensed
        // gets null.
        if (context.isLicensed.get(lf.getName()))
        {
          lf.setGueltigBis(context.gueltigBis.get(lf.getName()) == null ? Long.MAX_VALUE : context.gueltigBis.get(lf.getName()));
        }
        else
        {
          lf.setGueltigBis(null);
        }

        // Only the MAIN feature carries the inventory limit, which is null when the dialog was
        // opened for the whole license.
        if (lf instanceof LizenzFeatureMain)
        {
          ((LizenzFeatureMain) lf).setMaxInventarAnzahl(context.maxAnzahlInventare);
        }
      }
    }

    context.getWindow().popContext();
  }
}
