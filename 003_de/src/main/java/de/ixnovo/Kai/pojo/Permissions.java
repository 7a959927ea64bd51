package de.ixnovo.Kai.pojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Permission values and org areas are held in lists that are copied on every get and set, so
 * callers cannot change the internal state through a returned or passed list.
 */
public class Permissions {
    /**
     * Id des betrachteten Buckr
     */
    private Long buckrId;

    /**
     * Liste der Berechtigungswerte
     */
    private List<Integer> permissionList;

    /**
     * Liste der Org-Bereiche, je Eintrag ein String-Array
     */
    private List<String[]> orgBereichList;

    /**
    * @return the buckrId
    */
   public Long getBuckrId() {
      return buckrId;
   }

   /**
    * @param buckrId the buckrId to set
    */
   public void setBuckrId(Long buckrId) {
      this.buckrId = buckrId;
   }

   /**
    * @return a copy of the permissionList
    */
   public List<Integer> getPermissionList() {
      // A null list is replaced by an empty one on first read, so this never returns null.
      if(permissionList == null)
         permissionList = new ArrayList<>();
      return new ArrayList<>(permissionList);
   }

   /**
    * @param permissionList the permissionList to set
    */
   public void setPermissionList(List<Integer> permissionList) {
      // Throws NullPointerException when passed null, since ArrayList copies its argument.
      this.permissionList = new ArrayList<>(permissionList);
   }

   /**
    * @return a copy of the orgBereichList
    */
   public List<String[]> getOrgBereichList() {
      if(orgBereichList == null)
         orgBereichList = new ArrayList<>();
      // Shallow copy: the list is new but the String[] entries are shared, so changing an array's
      // elements changes this object.
      return new ArrayList<>(orgBereichList);
   }

   /**
    * @param orgBereichList the orgBereichList to set
    */
   public void setOrgBereichList(List<String[]> orgBereichList) {
      this.orgBereichList = new ArrayList<>(orgBereichList);
   }

   @Override
   public int hashCode() {
      // The String[] elements use identity equality and hashing, so two instances holding arrays
      // with the same content are not equal.
      return Objects.hash(buckrId, orgBereichList, permissionList);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      Permissions other = (Permissions) obj;
      return Objects.equals(buckrId, other.buckrId) && Objects.equals(orgBereichList, other.orgBereichList)
            && Objects.equals(permissionList, other.permissionList);
   }

   @Override
   public String toString() {
      return "Permissions [buckrId=" + buckrId + ", permissionList=" + permissionList + ", orgBereichList="
            + orgBereichList + "]";
   }

}
