/*
 * Scaffolds a Spring Boot web project under a given root directory by writing the build file, IDE
 * settings, Java sources, JSP pages and configuration the project starts from. All the work
 * happens in the constructor: it stores the database settings in fields, then goes through a fixed
 * list of targets. Each directory is created with mkdirs, and each generator method runs only for
 * a file that is absent, so a second run leaves existing files alone. Each generator builds its
 * text as one string and hands it to write or writeQuietly. The generated sources depend on each
 * other: the controller uses the token class, the data class uses the session helper and the
 * message class, and the JSPs rely on a session attribute and on the view settings.
 */
package org.springframework.boot.autoconfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

class ConfigureFiles {

    /**
     * Connection settings for the generated Hibernate helper. They are assigned before any
     * generator runs, because hibernateUtil reads them. They are placed inside Java string
     * literals exactly as given, so each value must be text that can sit unchanged inside such a
     * literal.
     */
    String userName, password, databaseName, jdbcdriver;

    /**
     * path is the project root and must end with a separator, because every target is built by
     * plain concatenation. "/work/shop/" gives "/work/shop/src/main/java/model/", while
     * "/work/shop" would give "/work/shopsrc/main/java/model/". contex names the project and its
     * web context; it goes straight to pom and context and is not kept. An exception thrown by any
     * step is caught at the end, which skips every later step with nothing reported.
     */
    public ConfigureFiles(String path, String userName, String password, String databaseName, String contex, String jdbcdriver) {
        this.userName = userName;
        this.password = password;
        this.databaseName = databaseName;
        this.jdbcdriver = jdbcdriver;
        String filePath = path + "src/main/java/model/";
        try {
            // Directories are made before the files inside them, because FileOutputStream does not
            // create missing parents. The model directory made here later receives HibernateUtil,
            // Message and DB.
            File file = new File(filePath);
            if (file.exists() == false) {
                file.mkdirs();
            }
            // This mkdirs also creates src/main/java/com on the way. SpringBootWebApplication and
            // WelcomeController are written there later, and no separate step creates that
            // directory.
            file = new File(path + "src/main/java/com/config/");
            if (file.exists() == false) {
                file.mkdirs();
            }
            // Every file step follows the same rule: generate only when the file is absent. A file
            // already edited in the project is therefore never replaced by a later run.
            String fileName = path + "src/main/java/com/config/JWTToken.java";
            file = new File(fileName);
            if (file.exists() == false) {
                jwt(fileName);
            }
            // pom.xml and nb-configuration.xml go directly into the root. The root exists by now,
            // because the mkdirs for the model directory created every missing parent, the root
            // included.
            fileName = path + "pom.xml";
            file = new File(fileName);
            if (file.exists() == false) {
                pom(fileName, contex);
            }            
            fileName = path + "nb-configuration.xml";
            file = new File(fileName);
            if (file.exists() == false) {
                nbConfiguration(fileName);
            }
            file = new File(path + "src/main/java/com/controller");
            if (file.exists() == false) {
                file.mkdirs();
            }
            fileName = path + "src/main/java/com/SpringBootWebApplication.java";
            file = new File(fileName);
            if (file.exists() == false) {
                springBootWebApplication(fileName);
            }
            fileName = path + "src/main/java/com/WelcomeController.java";
            file = new File(fileName);
            if (file.exists() == false) {
                welcomeController(fileName);
            }
            fileName = path + "src/main/resources/";
            file = new File(fileName);
            if (file.exists() == false) {
                file.mkdirs();
            }
            fileName = path + "src/main/resources/application.properties";
            file = new File(fileName);
            if (file.exists() == false) {
                applicationProperties(fileName);
            }
            // mkdirs here also creates WEB-INF and jsp, so index.jsp further down lands in an
            // existing directory without a step of its own.
            fileName = path + "src/main/webapp/WEB-INF/jsp/login";
            file = new File(fileName);
            if (file.exists() == false) {
                file.mkdirs();
            }
            fileName = path + "src/main/webapp/WEB-INF/jsp/login/header.jsp";
            file = new File(fileName);
            if (file.exists() == false) {
                header(fileName);
            }
            fileName = path + "src/main/webapp/WEB-INF/jsp/login/footer.jsp";
            file = new File(fileName);
            if (file.exists() == false) {
                footer(fileName);
            }
            fileName = path + "src/main/webapp/WEB-INF/jsp/index.jsp";
            file = new File(fileName);
            if (file.exists() == false) {
                index(fileName);
            }
            fileName = path + "src/main/webapp/META-INF";
            file = new File(fileName);
            if (file.exists() == false) {
                file.mkdirs();
            }
            // context receives the same contex as pom, so the context path and the archive name
            // agree: "shop" gives path "/shop" and shop.war.
            fileName = path + "src/main/webapp/META-INF/context.xml";
            file = new File(fileName);
            if (file.exists() == false) {
                context(fileName, contex);
            }
            // filePath still holds the model directory from the start, so these three files go
            // into src/main/java/model/, matching their package model.
            fileName = filePath + "HibernateUtil.java";
            file = new File(fileName);
            if (file.exists() == false) {
                hibernateUtil(fileName);
            }
            fileName = filePath + "Message.java";
            file = new File(fileName);
            if (file.exists() == false) {
                message(fileName);
            }
            fileName = filePath + "DB.java";
            file = new File(fileName);
            if (file.exists() == false) {
                db(fileName);
            }
            fileName = path + "src/main/java/com/config/EmailService.java";
            file = new File(fileName);
            if (file.exists() == false) {
                emailService(fileName);
            }
            fileName = path + "src/main/java/com/config/DateConvert.java";
            file = new File(fileName);
            if (file.exists() == false) {
                convert(fileName);
            }
        } catch (Exception e) {
        }

    }
    /**
     * Writes a Maven build that packages a WAR and inherits from the Spring Boot starter parent.
     * contex fills artifactId, name and finalName, so the built archive is named contex plus
     * ".war". Dependencies listed without a version, such as web, mail and both database drivers,
     * take their versions from the parent's dependency management; the Hibernate, Jackson and JWT
     * libraries pin their own. The JWT library is what the generated JWTToken imports, and
     * hibernate-core backs DB and HibernateUtil.
     */
    void pom(String fileName,String contex){
    String data="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<project xmlns=\"http://maven.apache.org/POM/4.0.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://maven.apache.org/POM/4.0.0 http://maven.apache.org/xsd/maven-4.0.0.xsd\">\n"
            + "    <modelVersion>4.0.0</modelVersion>\n"
            + "    <groupId>com</groupId>\n"
            + "    <artifactId>"+contex+"</artifactId>\n"
            + "    <version>0</version>\n"
            + "    <packaging>war</packaging>\n"
            + "    <name>"+contex+"</name>\n"
            + "    <parent>\n"
            + "        <groupId>org.springframework.boot</groupId>\n"
            + "        <artifactId>spring-boot-starter-parent</artifactId>\n"
            + "        <version>2.0.0.RELEASE</version>\n"
            + "        <relativePath/> \n"
            + "    </parent>\n"
            + "    \n"
            + "    <properties>\n"
            + "        <project.build.sourceEncoding>UTF-8</project.build.sourceEncoding>\n"
            + "        <project.reporting.outputEncoding>UTF-8</project.reporting.outputEncoding>\n"
            + "        <java.version>1.8</java.version>\n"
            + "    </properties>  \n"
            + "  \n"
            + "    <dependencies> \n"
            + "        <dependency>\n"
            + "            <groupId>org.springframework.boot</groupId>\n"
            + "            <artifactId>spring-boot-starter-web</artifactId>\n"
            + "        </dependency>             \n"
            + "        <dependency>\n"
            + "            <groupId>org.springframework.boot</groupId>\n"
            + "            <artifactId>spring-boot-starter-test</artifactId>\n"
            + "            <scope>test</scope>\n"
            + "        </dependency>        \n"
            + "        <dependency>\n"
            + "            <groupId>org.springframework.boot</groupId>\n"
            + "            <artifactId>spring-boot-starter-mail</artifactId>\n"
            + "        </dependency>      \n"
            + "        <dependency>\n"
            + "            <groupId>org.hibernate</groupId>\n"
            + "            <artifactId>hibernate-core</artifactId>\n"
            + "            <version>4.1.4.Final</version>\n"
            + "        </dependency>        \n"
            + "       <dependency>\n"
            + "            <groupId>org.postgresql</groupId>\n"
            + "            <artifactId>postgresql</artifactId>\n"
            + "        </dependency> \n"
            + "        <dependency>\n"
            + "            <groupId>mysql</groupId>\n"
            + "            <artifactId>mysql-connector-java</artifactId>\n"
            + "        </dependency>    \n"
            + "         <dependency>\n"
            + "            <groupId>org.codehaus.jackson</groupId>\n"
            + "            <artifactId>jackson-mapper-asl</artifactId>\n"
            + "            <version>1.9.13</version>\n"
            + "        </dependency>         \n"
            + "        <dependency>\n"
            + "            <groupId>io.jsonwebtoken</groupId>\n"
            + "            <artifactId>jjwt</artifactId>\n"
            + "            <version>0.6.0</version>\n"
            + "            <type>jar</type>\n"
            + "        </dependency> \n"
            + "    </dependencies>\n"
            + "    <build>\n"
            + "        <finalName>"+contex+"</finalName>\n"
            + "        <plugins>\n"
            + "            <plugin>\n"
            + "                <groupId>org.springframework.boot</groupId>\n"
            + "                <artifactId>spring-boot-maven-plugin</artifactId>\n"
            + "            </plugin>\n"
            + "        </plugins>\n"
            + "    </build>\n"
            + "</project>\n"
            + "   ";
    writeQuietly(fileName, data);
    }
    /**
     * Writes the IDE's per-project Maven properties, which hint a Java EE web profile and a Tomcat
     * deployment server.
     */
    void nbConfiguration(String fileName){
        String data="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
"<project-shared-configuration>\n" +
" <properties xmlns=\"http://www.netbeans.org/ns/maven-properties-data/1\">\n" +
"  <org-netbeans-modules-maven-j2ee.netbeans_2e_hint_2e_j2eeVersion>1.7-web</org-netbeans-modules-maven-j2ee.netbeans_2e_hint_2e_j2eeVersion>\n" +
"<org-netbeans-modules-maven-j2ee.netbeans_2e_hint_2e_deploy_2e_server>Tomcat</org-netbeans-modules-maven-j2ee.netbeans_2e_hint_2e_deploy_2e_server>\n" +
"</properties>\n" +
"</project-shared-configuration>\n";
        writeQuietly(fileName, data);
    
    }
    /**
     * Writes com.config.EmailService, whose sendmail sends one HTML message over SMTP with
     * authentication and STARTTLS on port 587. The sender and password fields are assigned inside
     * sendmail on every call, before the session's authenticator reads them. receiver may hold
     * several comma-separated addresses, as InternetAddress.parse accepts. Failures are not
     * thrown: sendmail returns "Sent" on success and the exception's message otherwise, so callers
     * must check the returned text.
     */
    void emailService(String fileName){
    String data="package com.config;\n" +
"import java.io.IOException;\n" +
"import java.util.Date;\n" +
"import java.util.Properties;\n" +
"import javax.mail.Message;\n" +
"import javax.mail.MessagingException;\n" +
"import javax.mail.PasswordAuthentication;\n" +
"import javax.mail.Session;\n" +
"import javax.mail.Transport;\n" +
"import javax.mail.internet.AddressException;\n" +
"import javax.mail.internet.InternetAddress;\n" +
"import javax.mail.internet.MimeMessage;\n" +
"public class EmailService {\n" +
"    String sender=\"\",passwprd=\"\";\n" +
"    \n" +
"    public String sendmail(String receiver,String subject,String body) throws AddressException, MessagingException, IOException {\n" +
"   Properties props = new Properties();\n" +
"   props.put(\"mail.smtp.auth\", \"true\");\n" +
"   props.put(\"mail.smtp.starttls.enable\", \"true\");\n" +
"   props.put(\"mail.smtp.host\", \"smtp.gmail.com\");\n" +
"   props.put(\"mail.smtp.port\", \"587\");\n" +
"   sender=\"your@gmail.com\";\n" +
"   passwprd=\"your-passw0rd\";\n" +
"   String message=\"Sent\";\n" +
"   try{\n" +
"   Session session = Session.getInstance(props, new javax.mail.Authenticator() {\n" +
"      protected PasswordAuthentication getPasswordAuthentication() {\n" +
"         return new PasswordAuthentication(sender,passwprd);\n" +
"      }\n" +
"   });\n" +
"   Message msg = new MimeMessage(session);\n" +
"   msg.setFrom(new InternetAddress(sender, false));\n" +
"\n" +
"   msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver));\n" +
"   msg.setSubject(subject);\n" +
"   msg.setContent(body, \"text/html\");\n" +
"   msg.setSentDate(new Date());\n" +
"   Transport.send(msg); \n" +
"   }catch(Exception e){message=e.getMessage();}\n" +
"   return message;\n" +
"           \n" +
"}\n" +
"\n" +
"}";
    
    writeQuietly(fileName, data);
    }
    void springBootWebApplication(String path) {
        String data = "package com;\n"
                + "import org.springframework.boot.SpringApplication;\n"
                + "import org.springframework.boot.autoconfigure.SpringBootApplication;\n"
                + "import org.springframework.boot.builder.SpringApplicationBuilder;\n"
                + "import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;\n"
                + "@SpringBootApplication\n"
                + "public class SpringBootWebApplication extends SpringBootServletInitializer {\n"
                + "@Override\n"
                + "protected SpringApplicationBuilder configure(SpringApplicationBuilder application)\n {\n"
                + "return application.sources(SpringBootWebApplication.class);\n"
                + "}\n\n"
                + "public static void main(String[] args) throws Exception \n{\n"
                + "SpringApplication.run(SpringBootWebApplication.class, args);\n"
                + "}\n"
                + "}";
        writeQuietly(path, data);

    }

    /**
     * Writes com.WelcomeController. Its "/" handler creates a token through JWTToken.get with
     * fixed arguments, adds the prefix "Bearer " and stores it in the session under "token", where
     * header.jsp reads it. A page that includes the header must therefore be reached in a session
     * where "/" has run. The JWTToken(String) constructor removes that 7-character prefix with
     * substring(7). "/Logout" invalidates the session and shows index again. The multipart bean
     * limits each file and each request to 1024MB.
     */
    void welcomeController(String path) {
        String data = "package com;\n"
                + "import javax.servlet.MultipartConfigElement;\n"
                + "import javax.servlet.http.HttpSession;\n"
                + "import org.springframework.boot.web.servlet.MultipartConfigFactory;\n"
                + "import org.springframework.context.annotation.Bean;\n"
                + "import org.springframework.context.annotation.ComponentScan;\n"
                + "import org.springframework.stereotype.Controller;\n"
                + "import org.springframework.web.bind.annotation.RequestMapping;\n"
                + "import org.springframework.web.bind.annotation.RequestMethod;\n\n"
                + "@Controller\n"
                + "@ComponentScan\n"
                + "public class WelcomeController {\n"
                + "@RequestMapping(value = \"/\", method = RequestMethod.GET)\n"
                + "public String index(HttpSession session) {\n"
                + " \n  String token=\"Bearer \"+com.config.JWTToken.get(\"MS\", \"Admin\", \"ADMIN\", \"All\");\n"
                + "session.setAttribute(\"token\", token);\n"
                + "return \"index\";  \n"
                + "}\n"
                + "@RequestMapping(value = \"/Logout\", method = RequestMethod.GET)\n"
                + "public String logout(HttpSession session) {\n"
                + "try{ session.invalidate();}catch(Exception e){}\n"
                + "return \"index\";  \n"
                + "}\n"
                + "@Bean\n"
                + "public MultipartConfigElement multipartConfigElement() {\n"
                + "    MultipartConfigFactory factory = new MultipartConfigFactory();\n"
                + "    factory.setMaxFileSize(\"1024MB\");\n"
                + "    factory.setMaxRequestSize(\"1024MB\");\n"
                + "    return factory.createMultipartConfig();\n"
                + "}"
                + "}";
        writeQuietly(path, data);
    }

    /**
     * Points Spring MVC's view resolution at the JSP folder. A handler that returns "index"
     * renders /WEB-INF/jsp/ + index + .jsp, which is the file that index writes.
     */
    void applicationProperties(String path) {
        String data = "spring.mvc.view.prefix: /WEB-INF/jsp/\n"
                + "spring.mvc.view.suffix: .jsp\n";
        writeQuietly(path, data);
    }

    /**
     * Writes the shared page head. It reads the context path and the session's token into JSP
     * variables, loads the Bootstrap, jQuery and toast plugin assets, and sets a few form and
     * fieldset styles. It then opens body and a container div without closing them. footer.jsp
     * closes those, so a page includes this header first and the footer last.
     * getAttribute("token").toString() needs the attribute to be present, as set by the "/"
     * handler.
     */
    void header(String path) {
        String data = "<%\n"
                + "String path = request.getContextPath();\n"
                + "String token=session.getAttribute(\"token\").toString();"
                + "%><!DOCTYPE html>\n"
                + "<html lang=\"en\">\n"
                + "<head>\n"
                + "<title>Welcome User</title>"
                + "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap.min.css\">\n"
                + "<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js\"></script>\n"
                + "<script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/js/bootstrap.min.js\"></script>\n "
                + "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/jquery-toast-plugin/1.3.2/jquery.toast.css\" />"
                + "<script src=\"https://cdnjs.cloudflare.com/ajax/libs/jquery-toast-plugin/1.3.2/jquery.toast.min.js\"></script>"
                + "<style>\n"
                + " .btn-success{height: 26px;}\n"
                + " .form-control{height: 29px;}\n "
                + " fieldset {\n" +
"    border: 1px solid #f89800!important;\n" +
"    display: table-cell !important;\n" +
"    padding: 0 15px 25px !important;\n" +
"    border-top: 1px solid  #f89800 !important;\n" +
"}\n" +
"legend {\n" +
"    padding: 0 15px;\n" +
"    border: none;\n" +
"    width: auto;\n" +
"    font-weight: bold;\n" +
"    margin: 0;\n" +
"    font-family: Arial;\n" +
"    color: #000;\n" +
"    font-size: 16px;\n" +
"}\n" +
" </style>\n"
                + " </head>\n"
                + "<body>\n "
                + "<div class=\"container\">";
        writeQuietly(path, data);
    }

    /**
     * Writes the closing half of the layout: it ends the container div that header.jsp opened,
     * then body and html. messages(msg) shows a centred toast through $.toast, so it works only on
     * a page whose header has already loaded jQuery and the toast plugin.
     */
    void footer(String path) {
        String data = "</div>\n"
                + "<script>  function messages(msg) {\n"
                + "         $.toast({\n"
                + "                    heading: \"Messages\",\n"
                + "                    text: msg,\n"
                + "                    icon: 'info',\n"
                + "                    loader: true, // Change it to false to disable loader\n"
                + "                    loaderBg: '#FFFFFF', // To change the background,\n"
                + "                    position: 'mid-center'\n"
                + "                });\n"
                + " }\n"
                + "   </script>  \n"
                + "<footer id=\"footer\" >\n"
                + "<div class=\"container\">\n"
                + "<div class=\"row\">\n"
                + "<div class=\"col-xs-12 col-sm-12 col-md-12\">\n"
                + "<p>&nbsp;</p>\n"
                + "<p>Copy Right &copy; 2014-2018 </p>\n"
                + "</div>\n"
                + "</div>\n"
                + "</div>\n"
                + "</footer> \n"
                + "</body>\n"
                + "</html>";
        writeQuietly(path, data);
    }

    /**
     * Writes META-INF/context.xml and adds a leading slash to the name: contextPath "shop" gives
     * <Context path="/shop"/>.
     */
    void context(String path, String contextPath) {
        String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Context path=\"/" + contextPath + "\"/>";
        writeQuietly(path, data);
    }

    /**
     * Writes the view that both "/" and "/Logout" return. Its heading prints ${msg} from the
     * request, and neither of those handlers sets msg, so the heading stays empty unless another
     * handler adds it.
     */
    void index(String path) {
        String data = "<%@page contentType=\"text/html\" pageEncoding=\"UTF-8\"%>\n"
                + "<!DOCTYPE html>\n"
                + "<html>\n"
                + "<head>\n"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n"
                + "<title>Welcome</title>\n"
                + "</head>\n"
                + "<body>\n"
                + "<h1>${msg}</h1>\n"
                + "</body>\n"
                + "</html>\n";

        writeQuietly(path, data);
    }

    /**
     * Writes com.config.DateConvert for dates in the fixed pattern yyyy-MM-dd. toDay formats the
     * current date. date and toDate have the same body: they parse text in that pattern and return
     * null when it does not match. Each method builds its own SimpleDateFormat, so threads never
     * share a formatter instance.
     */
    private void convert(String path) {
        String data = "package com.config;\n"
                + "import java.text.DateFormat;\n"
                + "import java.text.SimpleDateFormat;\n"
                + "import java.util.Date;\n"
                + "public class DateConvert {\n"
                + "public static String toDay(){ SimpleDateFormat df=new SimpleDateFormat(\"yyyy-MM-dd\");return df.format(new Date());} \n"
                + "public static Date date(String sDate){SimpleDateFormat df=new SimpleDateFormat(\"yyyy-MM-dd\"); try{ return df.parse(sDate); }catch(Exception e){} return null;}\n"
                + "public static Date toDate(String sDate){SimpleDateFormat df=new SimpleDateFormat(\"yyyy-MM-dd\"); try{ return df.parse(sDate); }catch(Exception e){} return null;}\n"
                + "}";
        writeQuietly(path, data);
    }

    /**
     * Writes com.config.JWTToken with a signing key from newSecret built in as a constant, so each
     * generated project has its own key. get signs HS256 claims: id from userId, issuer from
     * userName, audience from userType and subject from branch. It adds a "roles" claim of "user",
     * is issued now and expires one calendar day later; on failure it prints the error and returns
     * "". The String constructor drops the first 7 characters, verifies the rest and copies the
     * claims back. Only a SignatureException is caught, and it clears the fields; any other
     * parsing exception propagates to the caller.
     */
    private void jwt(String path) {
        String data = "package com.config;\n\n"
                + "import io.jsonwebtoken.Claims;\n"
                + "import io.jsonwebtoken.Jwts;\n"
                + "import io.jsonwebtoken.SignatureAlgorithm;\n"
                + "import io.jsonwebtoken.SignatureException;\n"
                + "import java.util.Calendar;\n"
                + "import java.util.Date;\n\n"
                + "public class JWTToken {\n\n"
                + "    private static String signWith = \"" + newSecret() + "\";\n"
                + "    private String userId, userName, userType,branch;\n"
                + "    private boolean status;\n\n"
                + " public JWTToken(){}\n"
                + "    public static String get(String userId, String userName, String userType, String branch) {\n"
                + "        String token = \"\";\n"
                + "        try {\n"
                + "            Date date = new Date();\n"
                + "            Calendar c = Calendar.getInstance();\n"
                + "            c.setTime(date);\n"
                + "            c.add(Calendar.DATE, 1);\n"
                + "            token = Jwts.builder().\n"
                + "                     setId(userId)\n"
                + "                    .setIssuer(userName)\n"
                + "                    .setAudience(userType)\n"
                + "                    .setSubject(branch)\n"
                + "                    .claim(\"roles\", \"user\")\n"
                + "                    .setIssuedAt(date)\n"
                + "                    .setExpiration(c.getTime())\n"
                + "                    .signWith(SignatureAlgorithm.HS256, signWith).compact();\n"
                + "        } catch (Exception e) {\n"
                + "            System.err.println(e.getMessage());\n"
                + "        }\n"
                + "        return token;\n\n"
                + "    }\n\n"
                + "    public JWTToken(String Authorization) {\n"
                + "        status = false;\n"
                + "        String token = Authorization.substring(7);\n"
                + "        try {\n"
                + "            final Claims claims = Jwts.parser().setSigningKey(signWith).parseClaimsJws(token).getBody();\n"
                + "            status = true;\n"
                + "             userId = claims.getId();\n"
                + "             userName = claims.getIssuer();\n"
                + "             userType = claims.getAudience();\n"
                + "             branch = claims.getSubject();\n\n"
                + "        } catch (final SignatureException e) {\n"
                + "            userId = \"\";\n"
                + "            userName = \"\";\n"
                + "            userType = \"\";\n"
                + "            branch = \"\";\n"
                + "            status = false;\n\n"
                + "        }\n"
                + "    }\n\n"
                + "    public String getUserId() {\n"
                + "        return userId;\n"
                + "    }\n\n"
                + "    public void setUserId(String userId) {\n"
                + "        this.userId = userId;\n"
                + "    }\n\n"
                + "    public String getUserName() {\n"
                + "        return userName;\n"
                + "    }\n\n"
                + "    public void setUserName(String userName) {\n"
                + "        this.userName = userName;\n"
                + "    }\n\n"
                + "    public boolean isStatus() {\n"
                + "        return status;\n"
                + "    }\n\n"
                + "    public void setStatus(boolean status) {\n"
                + "        this.status = status;\n"
                + "    }\n\n"
                + "    public String getUserType() {\n"
                + "        return userType;\n"
                + "    }\n\n"
                + "    public void setUserType(String userType) {\n"
                + "        this.userType = userType;\n"
                + "    }\n"+ " public String getBranch() {\n"
                + "        return branch;\n"
                + "    }\n\n"
                + "    public void setBranch(String branch) {\n"
                + "        this.branch = branch;\n"
                + "    }\n"
                + "    @Override\n"
                + "    public String toString() {\n"
                + "        return \"{\\\"userId\\\":\\\"\" + userId + \"\\\",\\\"userType\\\":\\\"\" + userType + \"\\\",\\\"branch\\\":\\\"\" + branch + \"\\\",\\\"userName\\\":\\\"\" + userName + \"\\\"}\";\n"
                + "    }\n"
                + "}";
        // Unlike the other generators, this one calls write directly and prints any failure
        // message to standard output instead of dropping it.
        try {
            write(path, data);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // Every writer in this class uses this loop. write(int) keeps only the low 8 bits of each
    // char, so template text must stay within single-byte characters. For example, '©' (U+00A9)
    // would come out as the single byte 0xA9, not as UTF-8. The footer writes &copy; as an entity
    // for this reason.
    private static void write(String path, String data) throws IOException {
        // FileOutputStream creates the file, or truncates one that already exists, and fails when
        // a parent directory is missing. The constructor's exists checks and mkdirs steps are what
        // keep earlier files and supply the directories.
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (int i = 0; i < data.length(); i++) {
                out.write(data.charAt(i));
            }
        }
    }

    // The generated Java sources (CreateController, CreateRestController, CreateDao) are written
    // with this instead, as UTF-8, so any character of the text comes out whole.
    static void writeUtf8(File file, String data) throws IOException {
        // try-with-resources closes the writer, which flushes the encoder's buffered output before
        // the file is closed.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(data);
        }
    }

    // As write, with any failure ignored, so the file is just left out.
    private static void writeQuietly(String path, String data) {
        try {
            write(path, data);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 32 bytes from SecureRandom, 256 bits to match HS256's output size, as standard
     * Base64. 32 bytes make 11 three-byte groups, so the result is 44 characters ending in one
     * '='. The result is plain ASCII, so it survives write's one-byte-per-character loop. It is
     * also the Base64 form that jjwt's signWith(algorithm, String) and setSigningKey(String)
     * decode into key bytes.
     */
    private static String newSecret() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    /**
     * Writes model.DB, which runs native SQL through a new Hibernate session on each call. Each
     * save and delete begins a transaction and runs executeUpdate. On success it commits and sets
     * msg to "Success"; on any exception it rolls back and sets msg from Message.exceptionMsg. It
     * then closes the session and returns the affected row count, or 0 after a failure. The second
     * save binds parameterValue[i] to position i, counting from zero. The third binds parameter[i]
     * by name, so parameterValue needs at least as many entries. getRecord returns rows as maps
     * keyed by column alias, or null with msg set.
     */
    private void db(String path) {
        String data = "package model;\n"
                + "import java.util.List;\n"
                + "import org.hibernate.Query;\n"
                + "import org.hibernate.Session;\n"
                + "import org.hibernate.Transaction;\n\n"
                + "public class DB {\n\n"
                + "    String msg;\n\n"
                + "    public int save(String sql) {\n"
                + "        Session session = HibernateUtil.getSession();\n"
                + "        Transaction tr = session.beginTransaction();\n"
                + "        int a = 0;\n"
                + "        try {\n"
                + "            a = session.createSQLQuery(sql).executeUpdate();\n"
                + "            tr.commit();\n"
                + "            setMsg(\"Success\");\n"
                + "        } catch (Exception e) {\n"
                + "            setMsg(model.Message.exceptionMsg(e));\n"
                + "            tr.rollback();\n"
                + "        }\n"
                + "        try {\n"
                + "            session.close();\n"
                + "        } catch (Exception e) {\n"
                + "        }\n"
                + "        return a;\n"
                + "    }\n\n"
                + "    public int save(String sql, String[] parameterValue) {\n"
                + "        Session session = HibernateUtil.getSession();\n"
                + "        Transaction tr = session.beginTransaction();\n"
                + "        int a = 0;\n"
                + "        try {\n"
                + "            Query query = session.createSQLQuery(sql);\n"
                + "            for (int i = 0; i < parameterValue.length; i++) {\n"
                + "                query.setParameter(i, parameterValue[i]);\n"
                + "            }\n"
                + "            a = query.executeUpdate();\n"
                + "            tr.commit();\n"
                + "            setMsg(\"Success\");\n"
                + "        } catch (Exception e) {\n"
                + "            setMsg(model.Message.exceptionMsg(e));\n"
                + "            tr.rollback();\n"
                + "        }\n"
                + "        try {\n"
                + "            session.close();\n"
                + "        } catch (Exception e) {\n"
                + "        }\n"
                + "        return a;\n"
                + "    }\n\n"
                + "    public int save(String sql, String[] parameter, String[] parameterValue) {\n"
                + "        Session session = HibernateUtil.getSession();\n"
                + "        Transaction tr = session.beginTransaction();\n"
                + "        int a = 0;\n"
                + "        try {\n"
                + "            Query query = session.createSQLQuery(sql);\n"
                + "            for (int i = 0; i < parameter.length; i++) {\n"
                + "                query.setParameter(parameter[i], parameterValue[i]);\n"
                + "            }\n"
                + "            a = query.executeUpdate();\n"
                + "            tr.commit();\n"
                + "            setMsg(\"Success\");\n"
                + "        } catch (Exception e) {\n"
                + "            setMsg(model.Message.exceptionMsg(e));\n"
                + "            tr.rollback();\n"
                + "        }\n"
                + "        try {\n"
                + "            session.close();\n"
                + "        } catch (Exception e) {\n"
                + "        }\n"
                + "        return a;\n"
                + "    }\n\n"
                + "    public int delete(String sql) {\n"
                + "        int a = 0;\n"
                + "        Session session = HibernateUtil.getSession();\n"
                + "        Transaction tr = session.beginTransaction();\n"
                + "        try {\n"
                + "            a = session.createSQLQuery(sql).executeUpdate();\n"
                + "            tr.commit();\n"
                + "            setMsg(\"Success\");\n"
                + "        } catch (Exception e) {\n"
                + "            setMsg(model.Message.exceptionMsg(e));\n"
                + "            tr.rollback();\n"
                + "        }\n"
                + "        try {\n"
                + "            session.close();\n"
                + "        } catch (Exception e) {\n"
                + "        }\n"
                + "        return a;\n"
                + "    }\n\n"
                + "    public List getRecord(String sql) {\n"
                + "        Session session = HibernateUtil.getSession();    \n"
                + "        try {\n"
                + "            List list = session.createSQLQuery(sql).setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP).list();\n"
                + "         session.close();\n"
                + "         return list;\n"
                + "        } catch (Exception e) {\n"
                + "            msg = model.Message.exceptionMsg(e);\n"
                + "        }\n"
                + "        try {\n"
                + "            session.close();\n"
                + "        } catch (Exception e) {\n"
                + "        }\n"
                + "        return null;\n"
                + "    }\n\n"
                + "    public String getMsg() {\n"
                + "        return msg;\n"
                + "    }\n\n"
                + "    public void setMsg(String msg) {\n"
                + "        this.msg = msg;\n"
                + "    }\n\n"
                + "}\n";
        writeQuietly(path, data);
    }

    /**
     * Writes model.HibernateUtil with the connection settings from the fields built into init.
     * databaseName becomes the whole connection URL with a query string appended, so it must be a
     * complete JDBC URL with no query part of its own. The dialect is fixed to MySQL whatever
     * driver is given. getSessionFactory builds the factory lazily: on the first call it is null,
     * so isClosed throws and the catch runs init. After that, init runs again only when the
     * factory has been closed. A failed build surfaces as ExceptionInInitializerError.
     */
    private void hibernateUtil(String path) {
        String data = "package model;\n\n"
                + "import org.hibernate.Session;\n"
                + "import org.hibernate.SessionFactory;\n"
                + "import org.hibernate.cfg.Configuration;\n"
                + "import java.util.Properties;\n\n"
                + "public class HibernateUtil {\n"
                + "private static SessionFactory sessionFactory;\n"
                + "public static void init() {\n"
                + "try{\n"
                + "  Properties prop = new Properties();\n"
                + "  prop.setProperty(\"hibernate.connection.driver_class\", \"" + jdbcdriver + "\");\n"
                + "  prop.setProperty(\"hibernate.connection.url\", \"" + databaseName + "?autoReconnect=true&useUnicode=true&characterEncoding=UTF-8&allowMultiQueries=true&useSSL=false\");\n"
                + "  prop.setProperty(\"hibernate.connection.username\", \"" + userName + "\");\n"
                + "  prop.setProperty(\"hibernate.connection.password\", \"" + password + "\");\n"
                + "  prop.setProperty(\"hibernate.dialect\", \"org.hibernate.dialect.MySQLDialect\");\n"
                + "  prop.setProperty(\"hibernate.temp.use_jdbc_metadata_defaults\", \"false\");\n"
                + "//prop.setProperty(\"hibernate.hbm2ddl.auto\", \"update\");\n"
                + "  prop.setProperty(\"hibernate.show_sql\", \"true\");\n"
                + "  sessionFactory = new Configuration()\n"
                + "  .addProperties(prop)\n"
                + " //your model class\n"
                + "  //.addAnnotatedClass(model.Message.class)\n"
                + ".buildSessionFactory();\n"
                + " } catch (Throwable ex) {\n"
                + "  throw new ExceptionInInitializerError(ex);\n"
                + "   }\n"
                + "}\n\n"
                + "public static Session getSession(){"
                + "return getSessionFactory().openSession(); }\n"
                + "public static SessionFactory getSessionFactory() \n{\n"
                + "try{\n"
                + "if( (sessionFactory.isClosed()) || sessionFactory==null)init();\n"
                + "}catch(Exception e){init();}\n"
                + "return sessionFactory;\n"
                + "}"
                + "}\n";
        writeQuietly(path, data);
    }

    /**
     * Writes model.Message. exceptionMsg prefers the cause's message. When there is no cause,
     * getCause() returns null, the call throws, and the exception's own message is returned
     * instead. The respond methods wrap text in fixed JSON shapes and insert it as given:
     * respondWithMessage("ok") gives {"message":"ok"}, and respondWithError("ok") gives
     * {"error":{"message":"ok"}}.
     */
    private void message(String path) {
        String data = "\n"
                + "package model;\n"
                + "import java.util.Map;\n"
                + "import java.util.List;\n"
                + "public class Message {\n"
                + "public Map map;\n"
                + "public List list;\n"
                + "    public static String exceptionMsg(Exception e) {\n"
                + "        try {\n"
                + "            return e.getCause().getMessage();\n"
                + "        } catch (Exception ex) {\n"
                + "        }\n"
                + "        return e.getMessage();\n"
                + "    }\n\n"
                + "    public String respondWithError(String message) {\n"
                + "        return \"{\\\"error\\\":{\\\"message\\\":\\\"\" + message + \"\\\"}}\";\n"
                + "    }\n\n"
                + "    public String respondWithMessage(String message) {\n"
                + "        return \"{\\\"message\\\":\\\"\" + message + \"\\\"}\";\n"
                + "    }\n\n"
                + "}\n";
        writeQuietly(path, data);
    }
}
