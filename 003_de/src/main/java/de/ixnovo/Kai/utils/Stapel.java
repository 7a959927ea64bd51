/*
 * Client-side singleton cache of the user's batch of inventory numbers, kept in step with the
 * server. init sets the search kind and can load the batch page by page; each change goes through
 * putAnfragen before the local sets change. Numbers are grouped under a key from
 * getZuordnungString, which is the assignment name for search kind A and a single space otherwise.
 * init must run first, because putAnfragen reads suchart.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaStapel;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Singleton zur Stapelverarbeitung
 */
public class Stapel {
    /**
     * Maps the assignment key to the sorted inventory numbers stored under it.
     */
    private TreeMap<String, TreeSet<String>> stapelSet = new TreeMap<>();
    private static Stapel instance;
    private SuchArt suchart;

    private Stapel(){
    }

    public void init(boolean withLoadFromDb, SuchArt suchart){
        this.suchart = suchart;
        stapelSet.clear();

        if(withLoadFromDb){
            DialogController dc = DialogController.getInstance();
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryStapelReq);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryStapelResp);
            DtaStapel dtaStapel;

            req.sKey.copyFrom(dc.user.getManHH());

            int rc;
            // The operation code selects the batch kind on the server: M, A, or any other search
            // kind.
            String opCode=(suchart==SuchArt.M) ? "IQRM" : (suchart==SuchArt.A) ? "IQRA" : "IQRY";

            rc = dc.con.anfragen3("STAQRY", opCode, req, resp);

            // The server answers in pages; each answer's token is sent back to fetch the next
            // page, until a page is empty or a nonzero code arrives.
            while (rc == 0 && resp.count.getContent() != 0) {
                for (int i = 0; i < resp.count.getContent(); i++) {
                    dtaStapel = (DtaStapel) resp.getZeile(i);
                    addToSet(dtaStapel.pKey.nummer.getContent(), Zuordnung.fromString(dtaStapel.data.zuordnung.getContent()));
                }
                req.token.copyFrom(resp.token);

                rc = dc.con.anfragen3("STAQRY", opCode, req, resp);
            }

            // A nonzero code from any page fails init, leaving the sets cleared and possibly
            // partly filled.
            if(rc != 0){
                throw new RuntimeException(dc.con.getMessage());
            }
        }
    }

    public SuchArt getSuchart() {
        return suchart;
    }

    public Collection<String> values() {
        TreeSet<String> result = new TreeSet<>();
        // Builds a new union of all sets, so a number stored under two keys appears once.
        stapelSet.values().forEach(ts -> result.addAll(ts));
        return result;
    }

    public Collection<String> values(Zuordnung zuordnung) {
        // Sonderfall für Anlagejahr. Hier zeigt ein Blatt immer alle Element aller Blätter an.
        if (zuordnung==null && suchart==SuchArt.A) {
            TreeSet<String> result = new TreeSet<>();
            stapelSet.entrySet().forEach(e -> {
                if (!e.getKey().trim().isEmpty()) {
                    result.addAll(e.getValue());
                }
            });
            return result;
        } else {
            // Returns the stored set itself, not a copy, so changes by the caller change the
            // cache; a missing key gives a fresh empty set.
            TreeSet<String> result = stapelSet.get(getZuordnungString(zuordnung));
            if (result == null) {
                return new TreeSet<String>();
            } else {
                return result;
            }
        }
    }

    public boolean contains(DtaInv dtaInv){
        return values().contains(dtaInv.pKey.nummer.getContent());
    }

    public boolean contains(DtaInv dtaInv, Zuordnung zuordnung){
        return values(zuordnung).contains(dtaInv.pKey.nummer.getContent());
    }

    public boolean add(DtaInv dtaInv, Zuordnung zuordnung){
        // A number already anywhere in the batch is refused without a server call; it is added
        // locally only when the server returns 0.
        if(contains(dtaInv))
            return false;
        else{
            if(putAnfragen("IWRT", dtaInv.pKey.nummer.getContent(), zuordnung)) {
                addToSet(dtaInv.pKey.nummer.getContent(), zuordnung);
                return true;
            }
            return false;
        }
    }

    public boolean update(DtaInv dtaInv, Zuordnung zuordnung){
        if(putAnfragen("IUPD", dtaInv.pKey.nummer.getContent(), zuordnung)) {
            // Moves the number: it is removed from every set and then stored under the new key.
            stapelSet.values().forEach(ts -> ts.removeIf(s -> s.equals(dtaInv.pKey.nummer.getContent())));
            addToSet(dtaInv.pKey.nummer.getContent(), zuordnung);
            return true;
        }
        return false;
    }

    /**
     * Ermittelt, welcher String für die Zuordnung in den Stapeln
     * abgelegt werden muss.
     * Für Anlagejahr gibt es keine Unterscheidung zwischen Bestand
     * und Zugang.
     */
    private String getZuordnungString(Zuordnung zuordnung){
        // wenn für den Parameter zuordnung null übergeben wird, verwenden
        // wir für Anlagejahr implizit immer den Zugaangsstapel.
        return (zuordnung==null) ?
                ((suchart==SuchArt.A) ? Zuordnung.O.name() : " ") :
                ((suchart==SuchArt.A) ? zuordnung.name() : " ");

    }

    private void addToSet(String nummer, Zuordnung zuordnung){
        String key = getZuordnungString(zuordnung);
        TreeSet<String> ts = stapelSet.get(key);

        if(ts==null)
            stapelSet.put(key, ts=new TreeSet<String>());

        ts.add(nummer);
    }

    private boolean putAnfragen(String opCode, String nummer, Zuordnung zuordnung){
        DtaStapel dtaStapel = new DtaStapel();
        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putStapelReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putStapelResp);
        DialogController dc = DialogController.getInstance();
        int rc;

        dtaStapel.pKey.userid.copyFrom(dc.user.getID());
        dtaStapel.pKey.manHH.copyFrom(dc.user.getManHH());
        dtaStapel.pKey.nummer.setContent(nummer);
        // Fails on null if init has not set suchart.
        dtaStapel.pKey.modus.fromExternalString(suchart.name());

        if(!(opCode.equals("IDEL") && zuordnung==null))
            dtaStapel.data.zuordnung.fromExternalString(getZuordnungString(zuordnung));

        req.getPKeyZeile(0).copyFrom(dtaStapel.pKey);
        req.getDataZeile(0).copyFrom(dtaStapel.data);

        rc = dc.con.anfragen3("STAPUT", opCode, req, resp);

        // 0 means success; 1 or a negative code gives false, and anything above 1 is thrown.
        if(rc > 1) {
            throw new RuntimeException(dc.con.getMessage());
        }
        return rc==0;
    }

    public List<DtaInv> addAll(Collection<DtaInv> values) {
        List<DtaInv> result = new ArrayList<>();

        values.forEach(value -> {
            // For kind A each inventory's assignment comes from its status in the asset
            // controller; otherwise it is null, which maps to the blank key. Only inventories the
            // server accepted are returned.
            if (add(value, (suchart==SuchArt.A) ? Zuordnung.fromString(KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(value)) : null))
                result.add(value);
        });

        return result;
    }

    public void remove(DtaInv dtaInv, Zuordnung zuordnung){
        // The return code is ignored, so the number leaves every local set even when the server
        // refuses; only a code above 1 stops this by throwing.
        putAnfragen("IDEL", dtaInv.pKey.nummer.getContent(), zuordnung);
        stapelSet.values().forEach(ts -> ts.removeIf(s -> s.equals(dtaInv.pKey.nummer.getContent())));
    }

    public int removeAll(Collection<DtaInv> values, Zuordnung zuordnung) {
        values.forEach(value -> remove(value, zuordnung));
        // Counts every given inventory, whether or not it was in the batch.
        return values.size();
    }

    public int clear(Zuordnung zuordnung){
        int counter;

        // Counted before deletion; for kind A with null this is the union over all non-blank keys.
        counter = values(zuordnung).size();

        // The server delete is sent with an empty number. Locally, null drops every set; otherwise
        // only the set under the mapped key goes, which for kinds other than A is the one blank
        // key.
        putAnfragen("IDEL", "", zuordnung);
        if (zuordnung==null)
            stapelSet.clear();
        else
            stapelSet.remove(getZuordnungString(zuordnung));

        return counter;
    }

    public boolean isEmpty(Zuordnung zuordnung) {
        return values(zuordnung).isEmpty();
    }

    /**
     * Created on first call; synchronized so concurrent first calls share one instance.
     */
    public static final synchronized Stapel getInstance(){
        if(instance == null)
            instance = new Stapel();

        return instance;
    }
}
