/*
 * The server side of IpLen10Service is a lambda here. It decompresses each request and reads the
 * application id, the MsgPrefix3 and the query request in order, records what arrived, and answers
 * with a page of at most two DtaGebaeude rows out of three. The client sends GEBQRY/IQRE through
 * B2Connection and copies each answer's token into the next request. It keeps going until the
 * first nonzero return code, and the test checks both what reached the server and the rows that
 * came back.
 */
package de.ixnovo.halloServer;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.halloServer.messages.DtaApplID;
import de.ixnovo.halloServer.messages.MsgPrefix3;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A query in the 02.03 protocol through B2Connection and its dispatcher, answered page by page. */
class B2ConnectionTest {

    @Test
    void queryPagesTravelThroughTheTunnel() {
        List<String> seen = new ArrayList<>();
        // Each call gets the compressed request buffer and must return a compressed buffer holding
        // the prefix followed by the response.
        IpLen10Service server = bb -> {
            B2ByteBuffer in = B2Utils.decompress(bb);
            DtaApplID id = new DtaApplID();
            // The reads follow the order of the request on the wire: application id, then prefix,
            // then the query request.
            id.liesDich(in);
            MsgPrefix3 prefix = new MsgPrefix3();
            prefix.liesDich(in);
            B3MessageQryRequest req = new B3MessageQryRequest(DtaMandantPKey.class);
            // The listener fires while liesDich reads the request, so the mandant is recorded
            // before the summary line added just after.
            req.addMessageListener(r -> seen.add(((B3MessageQryRequest) r).sKey.deepSearchItemByName("mandant").toExternalString().trim()));
            req.liesDich(in);
            seen.add(id.applID.toExternalString().trim() + "/" + prefix.tranZustand.toExternalString().trim() + "/" + prefix.opeCode.toExternalString().trim()
                    + "/" + prefix.userID.toExternalString().trim() + "/" + req.token.toExternalString().trim());
            B3MessageQryResponse resp = new B3MessageQryResponse(DtaGebaeude.class, 2);
            // The first request has an empty token, so it starts at row 0; the next one carries
            // the token "2" from the previous answer.
            int from = req.token.isContentEmpty() ? 0 : Integer.parseInt(req.token.toExternalString().trim());
            // With three rows in all, the call from 0 gives n=2 (G0, G1) and the call from 2 gives
            // n=min(2,1)=1 (G2).
            int n = Math.min(2, 3 - from);
            for (int i = 0; i < n; i++) {
                DtaGebaeude g = (DtaGebaeude) resp.getZeile(i);
                g.pKey.manHH.copyFrom(req.sKey);
                g.pKey.gebaeude.fromExternalString("G" + (from + i));
                g.data.bezeichnung.fromExternalString("Haus " + (from + i));
            }
            resp.count.setContent(n);
            resp.token.setContent(String.valueOf(from + n));
            // A full page answers rc 0, which asks for more. The short last page answers 95 with
            // the message "Ende", which stops the client loop.
            prefix.returnCode.setContent(n == 2 ? "0" : "95");
            prefix.fehlermeldung.fromExternalString(n == 2 ? "" : "Ende");
            B2ByteBuffer out = new B2ByteBuffer();
            prefix.schreibDich(out);
            resp.schreibDich(out);
            return B2Utils.compress(out);
        };
        // The arguments show up in the recorded summary: ADMIN as userID and Kai as applID. 02.03
        // selects the protocol the lambda reads.
        B2Connection con = new B2Connection(server, "ADMIN", "Kai", "02.03");
        B3MessageQryRequest req = new B3MessageQryRequest(DtaMandantPKey.class);
        ((DtaMandantPKey) req.sKey).mandant.fromExternalString("001");
        B3MessageQryResponse resp = new B3MessageQryResponse(DtaGebaeude.class, 2);
        List<String> names = new ArrayList<>();
        int rc = con.anfragen3("GEBQRY", "IQRE", req, resp);
        while (true) {
            for (int i = 0; i < resp.count.getContent(); i++) names.add(resp.getZeile(i).toString());
            // The rows of the last page are collected before the nonzero rc ends the loop, so Haus
            // 2 from the page with rc 95 is kept.
            if (rc != 0) break;
            // Copying the answer's token into the request asks for the page that follows the rows
            // already received.
            req.token.copyFrom(resp.token);
            rc = con.anfragen3("GEBQRY", "IQRE", req, resp);
        }
        assertEquals(95, rc);
        assertEquals("Ende", con.getMessage());
        assertEquals(List.of("Haus 0", "Haus 1", "Haus 2"), names);
        // The summary of the first call ends with "/" because its token was empty; the second
        // call's summary ends with token 2.
        assertEquals(List.of("001", "Kai/GEBQRY/IQRE/ADMIN/", "001", "Kai/GEBQRY/IQRE/ADMIN/2"), seen);
    }
}
