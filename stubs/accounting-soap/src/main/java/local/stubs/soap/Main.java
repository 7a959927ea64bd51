// Stand-in (not part of the project): starts the SOAP stand-ins of this folder on 127.0.0.1 until
// the process is stopped. Arguments: [port] [company] [dia3 user] [dia3 password] [dia3 company no].
package local.stubs.soap;

public class Main {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7047;
        String company = args.length > 1 ? args[1] : "Firma";
        NavPageServer nav = new NavPageServer(company);
        nav.publish("http://127.0.0.1:" + port + "/ws/" + company);
        DiamantServer dia = new DiamantServer(args.length > 2 ? args[2] : "kai", args.length > 3 ? args[3] : "kai",
                args.length > 4 ? Integer.parseInt(args[4]) : 1);
        dia.publish("http://127.0.0.1:" + port + "/dia3");
        System.out.println("page services: http://127.0.0.1:" + port + "/ws/" + company + "/Page/<Name>, dia3: http://127.0.0.1:" + port + "/dia3/WS6Asset/AssetService.asmx ...");
        Thread.currentThread().join();
    }
}
