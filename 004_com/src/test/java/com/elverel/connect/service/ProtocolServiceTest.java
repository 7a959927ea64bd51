/*
 * Unit tests on ProtocolService called directly, without gRPC. They cover the per-id protocol
 * lock, how protocol ids are chosen or taken from a property, and a compressed query with a
 * negative length.
 */
package com.elverel.connect.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

class ProtocolServiceTest {
    @Test
    void protocolLockIsExclusiveAndNonBlocking() {
        ProtocolService service = new ProtocolService();
        // takeProtocolLock returns false instead of blocking while the id is held; locks for
        // different ids are independent, and a release frees the id again.
        assertTrue(service.takeProtocolLock(7));
        assertFalse(service.takeProtocolLock(7));
        assertTrue(service.takeProtocolLock(8));
        service.releaseProtocolLock(7);
        assertTrue(service.takeProtocolLock(7));
    }

    @Test
    void protocolIdsAreChosenOrGiven() throws Exception {
        ProtocolService service = new ProtocolService();
        Map<String, String> stub = new HashMap<>(Map.of("connection.isValid", "true"));
        // Without a ":protocol-id" property the service picks the id, starting at 1 on a new
        // service.
        assertEquals(1, service.constructProtocol("jdbc", "jdbc:stub", stub, Map.of()).getProtocolId());
        assertEquals(42, service.constructProtocol("jdbc", "jdbc:stub", stub, Map.of(":protocol-id", "42")).getProtocolId());
        // A given id that is already in use is refused with IllegalStateException; an unknown
        // protocol type is refused with IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> service.constructProtocol("jdbc", "jdbc:stub", stub, Map.of(":protocol-id", "42")));
        assertThrows(IllegalArgumentException.class, () -> service.constructProtocol("mongo", "jdbc:stub", stub, Map.of()));
        assertTrue(service.checkConnectionState(42));
        service.closeProtocol(42);
        assertFalse(service.checkConnectionState(42));
        // After closing 42, only the protocol with id 1 is still listed.
        assertEquals(1, service.listProtocols().size());
    }

    @Test
    void compressedQueryWithNegativeLengthIsRefused() {
        Deflater deflater = new Deflater();
        deflater.setInput("SELECT 1".getBytes());
        deflater.finish();
        byte[] deflated = new byte[64];
        ByteString compressed = ByteString.copyFrom(deflated, 0, deflater.deflate(deflated));
        // The compressed bytes are valid, so the DataFormatException comes from the length of -1
        // alone.
        assertThrows(DataFormatException.class, () -> ProtocolService.queryText("", compressed, -1));
    }
}
