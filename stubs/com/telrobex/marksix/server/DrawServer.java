/*
 * Stand-in of the two draw-result web sites that ParserMarkSixData reads: bet.hkjc.com (the first
 * source: marksix/index.aspx with the next draw date, marksix/getJSON.aspx with the draws of a date
 * window) and www.lotto-8.com (the fallback: listltohkbbk.asp, pages of draws, newest first).
 * One HTTPS server on 127.0.0.1:443 answers those paths from its own draw history: draws on Tuesday,
 * Thursday and Saturday up to today, each with six numbers and a special one from a generator seeded
 * by the draw date. The app keeps its URLs: the JVM host file stubs/hosts (-Djdk.net.hosts.file)
 * points both host names at 127.0.0.1, and stubs/drawserver.p12 (PKCS12, password marksix) holds the
 * server's self-signed certificate, used here as the key store and by the app as its trust store
 * (-Djavax.net.ssl.trustStore). Both options are given in surefire's argLine and the start command.
 */
package com.telrobex.marksix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DrawServer {
    private static final char[] PASSWORD = "marksix".toCharArray();
    private static final Set<DayOfWeek> DRAW_DAYS = EnumSet.of(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SATURDAY);
    private static final String WEEKDAYS = "一二三四五六日";
    // More than MarkSix_Data.getCount(), so both parsers find all the draws they ask for.
    private static final int HISTORY = 400;
    private static final int PAGE_ROWS = 50;
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private static HttpsServer server;

    private DrawServer(){}

    public static synchronized void start() throws IOException, GeneralSecurityException{
        if(server != null)
            return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try(InputStream in = DrawServer.class.getResourceAsStream("/drawserver.p12")){
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https;
        try{
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        }catch(BindException e){
            // Another copy of this class (each Robolectric sandbox loads its own) serves already.
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/marksix/index.aspx", exchange -> {
            if(firstSourceOn()) send(exchange, 200, hkjcIndex());
            else send(exchange, 503, "Service Unavailable");
        });
        https.createContext("/marksix/getJSON.aspx", exchange -> {
            if(firstSourceOn()) send(exchange, 200, hkjcJson(query(exchange)));
            else send(exchange, 503, "Service Unavailable");
        });
        https.createContext("/listltohkbbk.asp", exchange ->
                send(exchange, 200, lottoPage(Integer.parseInt(query(exchange).get("indexpage")))));
        https.start();
        server = https;
    }

    public static synchronized void stop(){
        if(server == null)
            return;
        server.stop(0);
        server = null;
    }

    /**
     * Off: bet.hkjc.com answers 503, so the app falls back to www.lotto-8.com.
     */
    public static void setFirstSourceOn(boolean on){
        // A system property, so that every copy of this class in the JVM sees it.
        System.setProperty("drawserver.firstSourceOff", String.valueOf(!on));
    }

    private static boolean firstSourceOn(){
        return !Boolean.getBoolean("drawserver.firstSourceOff");
    }

    /**
     * Past draw dates, newest first: the draw days up to and including today.
     */
    private static List<LocalDate> drawDates(){
        List<LocalDate> dates = new ArrayList<>();
        for(LocalDate day = LocalDate.now(); dates.size() < HISTORY; day = day.minusDays(1))
            if(DRAW_DAYS.contains(day.getDayOfWeek()))
                dates.add(day);
        return dates;
    }

    static LocalDate nextDraw(){
        LocalDate day = LocalDate.now().plusDays(1);
        while(!DRAW_DAYS.contains(day.getDayOfWeek()))
            day = day.plusDays(1);
        return day;
    }

    /**
     * Six distinct numbers 1-49 in ascending order, then the special number; always the same for a date.
     */
    private static List<Integer> numbers(LocalDate date){
        SplittableRandom random = new SplittableRandom(date.toEpochDay());
        List<Integer> balls = new ArrayList<>();
        while(balls.size() < 7){
            int ball = random.nextInt(1, 50);
            if(!balls.contains(ball))
                balls.add(ball);
        }
        Collections.sort(balls.subList(0, 6));
        return balls;
    }

    private static String weekday(LocalDate date){
        return String.valueOf(WEEKDAYS.charAt(date.getDayOfWeek().getValue() - 1));
    }

    private static String hkjcIndex(){
        LocalDate next = nextDraw();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>六合彩</title></head><body>"
                + "<div id=\"oddsTable\"><table><tbody>"
                + "<tr><td>六合彩</td></tr>"
                + "<tr><td><table><tbody><tr><td><table><tbody>"
                + "<tr><td colspan=\"2\">下期攪珠</td></tr>"
                + "<tr><td>攪珠日期</td><td>" + next.format(DMY) + " (星期" + weekday(next) + ")</td></tr>"
                + "</tbody></table></td></tr></tbody></table></td></tr>"
                + "</tbody></table></div></body></html>";
    }

    /**
     * The draws from sd to ed (yyyyMMdd, both included), newest first.
     */
    private static String hkjcJson(Map<String, String> query){
        LocalDate start = LocalDate.parse(query.get("sd"), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(query.get("ed"), DateTimeFormatter.BASIC_ISO_DATE);
        StringJoiner json = new StringJoiner(",", "[", "]");
        for(LocalDate date : drawDates()){
            if(date.isBefore(start) || date.isAfter(end))
                continue;
            List<Integer> balls = numbers(date);
            StringJoiner no = new StringJoiner("+");
            for(int ball : balls.subList(0, 6))
                no.add(String.valueOf(ball));
            json.add(String.format("{\"date\":\"%s\",\"no\":\"%s\",\"sno\":\"%d\"}", date.format(DMY), no, balls.get(6)));
        }
        return json.toString();
    }

    /**
     * Page N (from 1) of the draws, newest first; page 1 also holds the next draw date.
     */
    private static String lottoPage(int page){
        List<LocalDate> dates = drawDates();
        StringBuilder rows = new StringBuilder("<tr><td>日期</td><td>號碼</td><td>特別號</td>");
        if(page == 1)
            rows.append("<td>下期開獎</td>");
        rows.append("</tr>");
        for(int i = (page - 1) * PAGE_ROWS; i < Math.min(page * PAGE_ROWS, dates.size()); i++){
            LocalDate date = dates.get(i);
            List<Integer> balls = numbers(date);
            StringJoiner no = new StringJoiner(" , ");
            for(int ball : balls.subList(0, 6))
                no.add(String.format("%02d", ball));
            rows.append("<tr><td>").append(date.format(YMD)).append("(").append(weekday(date)).append(")</td><td>")
                    .append(no).append("</td><td>").append(String.format("%02d", balls.get(6))).append("</td>");
            if(i == 0)
                rows.append("<td>").append(nextDraw().format(YMD)).append("</td>");
            rows.append("</tr>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>香港六合彩 開獎記錄</title></head><body>"
                + "<div>香港六合彩 開獎記錄</div>"
                + "<div>第 " + page + " 頁</div>"
                + "<table><tbody><tr><td><table class=\"auto-style4\"><tbody>" + rows + "</tbody></table></td></tr></tbody></table>"
                + "</body></html>";
    }

    private static Map<String, String> query(HttpExchange exchange){
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if(raw != null)
            for(String pair : raw.split("&")){
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException{
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try(OutputStream out = exchange.getResponseBody()){
            out.write(bytes);
        }
    }
}
