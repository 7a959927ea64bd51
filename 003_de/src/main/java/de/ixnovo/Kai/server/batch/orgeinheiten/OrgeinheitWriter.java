/*
 * Stores imported Bereich rows through the org unit service. Each row is first moved into the
 * job's Buchungskreis. A row without an area code is treated as an org unit and copied into an
 * OrgEinheit, and any other row is saved as an area. The import mode then decides between insert,
 * insert-or-update, update and delete. Update and delete look up the existing record by its key
 * and throw ServiceException when none exists.
 */
package de.ixnovo.Kai.server.batch.orgeinheiten;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import org.springframework.batch.item.Chunk;
import org.springframework.batch.item.support.AbstractItemStreamItemWriter;

public class OrgeinheitWriter extends AbstractItemStreamItemWriter<Bereich> {

  private final ServiceProvider serviceProvider;
  private final User user;
  private final Buchungskreis buckr;
  private final ImportMode mode;

  public OrgeinheitWriter(
    String name,
    ServiceProvider serviceProvider,
    User user,
    Buchungskreis buckr,
    ImportMode mode
  ) {
    setName(name);
    this.serviceProvider = serviceProvider;
    this.user = user;
    this.buckr = buckr;
    this.mode = mode;
  }

  /**
   * Overwrites Mandant and Buckr from the job's Buchungskreis, so rows always land there whatever
   * the file held. write calls this before createOrgEinheit, which then copies the overwritten
   * values.
   */
  private void setMaBu(MaBu value) {
    value.setMandant(buckr.getMandant());
    value.setBuckr(buckr.getBuckr());
  }
  /**
   * Copies only the key fields and the description; the id stays unset until impOrgEinheit looks
   * it up.
   */
  private OrgEinheit createOrgEinheit(Bereich value) {
    OrgEinheit result = new OrgEinheit();
    result.setMandant(value.getMandant());
    result.setBuckr(value.getBuckr());
    result.setOrgeinheit(value.getOrgeinheit());
    result.setBezeichnung(value.getBezeichnung());
    return result;
  }

  private void impOrgEinheit(OrgEinheit value) throws ServiceException {

    // INSERT saves without a lookup, so the id stays unset. Every other mode looks the unit up by
    // its code in the job's Buchungskreis and copies the existing id or null. INSUPD then saves
    // either way.
    if( mode == ImportMode.INSERT ) {
      serviceProvider.getOrgEinheitService().saveOrgeinheit(user, value);
    }
    else {
      OrgEinheit origValue = serviceProvider.getOrgEinheitService().getOrgeinheit(user,
              buckr, value.getOrgeinheit());

      value.setId(origValue != null ? origValue.getId() : null);

      if(mode == ImportMode.INSUPD) {
        serviceProvider.getOrgEinheitService().saveOrgeinheit(user, value);
      }
      else {
        if( value.getId() == null )
          throw new ServiceException(buckr.getBezeichnungbereich() + " "
                  + value.getOrgeinheit() + " nicht vorhanden.");
        if( mode == ImportMode.UPDATE ) {
          serviceProvider.getOrgEinheitService().saveOrgeinheit(user, value);
        }
        else {
          if( mode == ImportMode.DELETE ) {
            serviceProvider.getOrgEinheitService().deleteOrgeinheit(user, value, true);
          }
        }
      }
    }
  }

  private void impBereich(Bereich value) throws ServiceException {

    if( mode == ImportMode.INSERT ) {
      serviceProvider.getOrgEinheitService().saveBereich(user, value);
    }
    else {
      // The same mode rules as in impOrgEinheit apply, keyed by org unit and area code; deletion
      // here takes no extra flag.
      Bereich origValue = serviceProvider.getOrgEinheitService().getBereich(
              user,
              buckr,
              value.getOrgeinheit(),
              value.getBereich());

      value.setId(origValue != null ? origValue.getId() : null);

      if(mode == ImportMode.INSUPD) {
        serviceProvider.getOrgEinheitService().saveBereich(user, value);
      }
      else {
        if( value.getId() == null )
          throw new ServiceException(buckr.getBezeichnungorgeinheit() + " "
                  + value.getOrgeinheit() + "/" + value.getBereich() + " nicht vorhanden.");
        if( mode == ImportMode.UPDATE ) {
          serviceProvider.getOrgEinheitService().saveBereich(user, value);
        }
        else {
          if( mode == ImportMode.DELETE ) {
            serviceProvider.getOrgEinheitService().deleteBereich(user, value);
          }
        }
      }
    }

  }

  @Override
  public void write(Chunk<? extends Bereich> chunk) throws Exception {

    for(var value : chunk.getItems()) {
      setMaBu(value);
      // A blank area counts as missing: a row with org unit 'A' and area '  ' is imported as org
      // unit A, and one with area '01' as area 01 of A. Any exception propagates out of write.
      if( value.getBereich() == null || value.getBereich().isBlank())
        impOrgEinheit(createOrgEinheit(value));
      else
        impBereich(value);
    }

  }
}
