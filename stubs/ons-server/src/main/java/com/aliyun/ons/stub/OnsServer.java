// Stand-in for the cloud message service (ONS) that 019_msg publishes to; not the vendor's service.
// TCP: an embedded Apache RocketMQ name server and broker keep what the TCP client sends.
// HTTP: POST /topics/{topic}/messages takes the HTTP client's XML message and stores it in the same broker.
// Read back: GET /topics/{topic}/messages lists every message the broker keeps on that topic, as JSON.
// MQTT is not here: a real MQTT broker (mosquitto) does that work.
package com.aliyun.ons.stub;

import ch.qos.logback.classic.Level;
import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageDecoder;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.GetMessageResult;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class OnsServer {

    private final NamesrvController namesrv;
    private final BrokerController broker;
    private final HttpServer http;
    private final DefaultMQProducer httpProducer;

    /**
     * Starts the name server on namesrvPort, the broker on brokerPort (it also binds brokerPort - 2 and
     * brokerPort + 1) and the HTTP endpoint on httpPort, keeping the broker's files under storeDir.
     */
    public OnsServer(String storeDir, int namesrvPort, int brokerPort, int httpPort) throws Exception {
        // As RocketMQ's own start scripts do: without it the broker registers in the oldest protocol form,
        // and the name server then does not learn the broker's topics.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(storeDir + "/namesrv/kvConfig.json");
        namesrvConfig.setConfigStorePath(storeDir + "/namesrv/namesrv.properties");
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(namesrvPort);
        namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        namesrv.initialize();
        namesrv.start();

        String namesrvAddr = "127.0.0.1:" + namesrvPort;
        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerName("ons-stub");
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setBrokerIP2("127.0.0.1");
        brokerConfig.setNamesrvAddr(namesrvAddr);
        brokerConfig.setAutoCreateTopicEnable(true);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(storeDir + "/store");
        storeConfig.setStorePathCommitLog(storeDir + "/store/commitlog");
        storeConfig.setMappedFileSizeCommitLog(16 * 1024 * 1024);
        storeConfig.setMappedFileSizeConsumeQueue(30000 * 20);
        storeConfig.setMaxHashSlotNum(10000);
        storeConfig.setMaxIndexNum(40000);
        storeConfig.setHaListenPort(brokerPort + 1);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(brokerPort);
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        if (!broker.initialize()) {
            throw new IllegalStateException("broker did not initialize");
        }
        broker.start();

        httpProducer = new DefaultMQProducer("ons_stub_http");
        httpProducer.setNamesrvAddr(namesrvAddr);
        httpProducer.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/topics/", this::handle);
        http.start();
    }

    /**
     * No Authorization header or request signature is checked, while the cloud service rejects
     * requests that are not properly signed.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            // Path: /topics/{topic}/messages
            String[] parts = ex.getRequestURI().getPath().split("/");
            if (parts.length != 4 || !"messages".equals(parts[3])) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            String topic = parts[2];
            if ("GET".equals(ex.getRequestMethod())) {
                reply(ex, 200, "application/json", JSON.toJSONString(messages(topic)));
            } else if ("POST".equals(ex.getRequestMethod())) {
                reply(ex, 201, "text/xml;charset=UTF-8", publish(topic, ex.getRequestBody().readAllBytes()));
            } else {
                reply(ex, 405, "text/plain", "method not allowed");
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString());
        }
    }

    /** Stores one message of the HTTP client's XML form in the broker and answers its id and body MD5. */
    private String publish(String topic, byte[] xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
        String body = text(doc, "MessageBody");
        Message msg = new Message(topic, text(doc, "MessageTag"), body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        // Only the KEYS entry is kept. Every other Properties entry is dropped, including user
        // properties and delivery-time settings, which the cloud service stores with the message.
        String props = text(doc, "Properties");
        if (props != null) {
            // Properties come as "name:value|name:value|".
            for (String kv : props.split("\\|")) {
                int i = kv.indexOf(':');
                if (i > 0 && "KEYS".equals(kv.substring(0, i))) {
                    msg.setKeys(kv.substring(i + 1));
                }
            }
        }
        SendResult result = httpProducer.send(msg);
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(msg.getBody())));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message xmlns=\"http://mq.aliyuncs.com/doc/v1\"><MessageId>"
                + result.getMsgId() + "</MessageId><MessageBodyMD5>" + md5 + "</MessageBodyMD5></Message>";
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /** Every message the broker keeps on the topic, oldest first per queue: topic, tags, keys, body. */
    public List<Map<String, String>> messages(String topic) {
        List<Map<String, String>> list = new ArrayList<>();
        TopicConfig config = broker.getTopicConfigManager().selectTopicConfig(topic);
        if (config == null) {
            return list;
        }
        for (int queue = 0; queue < config.getReadQueueNums(); queue++) {
            // Each call reads from offset 0 with no consumer-group progress and acknowledges
            // nothing, so repeated GETs return the same messages. The cloud service's GET instead
            // takes messages for a consumer group and answers in XML.
            GetMessageResult result = broker.getMessageStore().getMessage("ons_stub_reader", topic, queue, 0, 1000, null);
            if (result == null) {
                continue;
            }
            try {
                for (ByteBuffer buffer : result.getMessageBufferList()) {
                    MessageExt m = MessageDecoder.decode(buffer);
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("topic", m.getTopic());
                    row.put("tags", m.getTags());
                    row.put("keys", m.getKeys());
                    row.put("body", new String(m.getBody(), StandardCharsets.UTF_8));
                    list.add(row);
                }
            } finally {
                result.release();
            }
        }
        return list;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void shutdown() {
        http.stop(0);
        httpProducer.shutdown();
        broker.shutdown();
        namesrv.shutdown();
    }

    /** Arguments: namesrvPort brokerPort httpPort [storeDir]; defaults 9876 10911 9880 and a new temporary folder. */
    public static void main(String[] args) throws Exception {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        int namesrvPort = args.length > 0 ? Integer.parseInt(args[0]) : 9876;
        int brokerPort = args.length > 1 ? Integer.parseInt(args[1]) : 10911;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 9880;
        String storeDir = args.length > 3 ? args[3] : Files.createTempDirectory("ons-stub").toString();
        new File(storeDir).mkdirs();
        OnsServer server = new OnsServer(storeDir, namesrvPort, brokerPort, httpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        System.out.println("ONS stand-in: name server 127.0.0.1:" + namesrvPort + ", broker 127.0.0.1:" + brokerPort
                + ", HTTP http://127.0.0.1:" + httpPort + ", store " + storeDir);
    }
}
