// Stand-in for the app's servers (portal-salud.example, cupones.example, servidor-app.example,
// consultas.example and app-server.example), which can't be had here. A JDK-only HTTPS server,
// run as its own process: java stubs/servidor/Servidor.java [datos.txt] [puerto]. It answers each
// URL of the app by the name of its script, on state kept in memory and seeded from datos.txt.
// See README.md.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {

    static final String CLAVE = "clave-stub";
    static final int DIAS_ENTRE_CUPONES = 20;
    static final int DIAS_VALIDEZ_CUPON = 30;

    static class Usuaria {
        int id;
        String[] perfil; // rut, password, nombre_completo, email, nombre_farmacia, ... descuento
        List<Cupon> cupones = new ArrayList<>();
    }

    static class Cupon {
        String codigo;
        LocalDate generado;
        int numero;
    }

    static class Pregunta {
        int id, rel, idUsuaria;
        String texto, asignada, fecha, respuestaMatrona;
    }

    static final String[] CAMPOS_PERFIL = {"rut", "password", "nombre_completo", "email", "nombre_farmacia",
            "nombre_medicamento", "rut_medico", "region", "comuna", "fecha_registro", "descuento"};

    final List<Usuaria> usuarias = new ArrayList<>();
    final List<Pregunta> preguntas = new ArrayList<>();
    final List<String[]> farmacias = new ArrayList<>();
    int totalCupones;
    String descuento;
    String matrona;
    int siguienteCodigo = 1000;

    Servidor(File datos) throws Exception {
        for (String linea : Files.readAllLines(datos.toPath(), StandardCharsets.UTF_8)) {
            if (linea.isEmpty() || linea.startsWith("#")) {
                continue;
            }
            String[] c = linea.split("\\|");
            switch (c[0]) {
                case "usuaria":
                    Usuaria u = new Usuaria();
                    u.id = Integer.parseInt(c[1]);
                    u.perfil = java.util.Arrays.copyOfRange(c, 2, c.length);
                    usuarias.add(u);
                    break;
                case "cupon":
                    Usuaria duena = porId(c[1]);
                    Cupon cupon = new Cupon();
                    cupon.codigo = c[2];
                    cupon.generado = LocalDate.parse(c[3]);
                    cupon.numero = duena.cupones.size() + 1;
                    duena.cupones.add(cupon);
                    break;
                case "total_cupones":
                    totalCupones = Integer.parseInt(c[1]);
                    break;
                case "descuento":
                    descuento = c[1];
                    break;
                case "matrona":
                    matrona = c[1];
                    break;
                case "pregunta":
                    Pregunta p = new Pregunta();
                    p.id = Integer.parseInt(c[1]);
                    p.rel = Integer.parseInt(c[2]);
                    p.idUsuaria = Integer.parseInt(c[3]);
                    p.texto = c[4];
                    p.asignada = c[5];
                    p.fecha = c[6];
                    p.respuestaMatrona = c[7];
                    preguntas.add(p);
                    break;
                case "farmacia":
                    farmacias.add(java.util.Arrays.copyOfRange(c, 1, c.length));
                    break;
                default:
                    throw new IllegalArgumentException("Línea desconocida: " + linea);
            }
        }
    }

    Usuaria porRut(String rut) {
        for (Usuaria u : usuarias) {
            if (u.perfil[0].equalsIgnoreCase(rut)) {
                return u;
            }
        }
        return null;
    }

    Usuaria porId(String id) {
        for (Usuaria u : usuarias) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    Pregunta pregunta(String id) {
        for (Pregunta p : preguntas) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    static Map<String, Object> respuesta(boolean exito, String mensaje) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("exito", exito);
        if (mensaje != null) {
            r.put("error", mensaje);
        }
        return r;
    }

    synchronized Map<String, Object> responder(String script, Map<String, String> f) {
        switch (script) {
            case "login.php": {
                Usuaria u = porRut(f.getOrDefault("rut", ""));
                if (u == null || !u.perfil[1].equals(f.get("password"))) {
                    return respuesta(false, "Rut o contraseña incorrectos");
                }
                Map<String, Object> r = respuesta(true, null);
                r.put("id_usuaria", u.id);
                for (int i = 2; i < CAMPOS_PERFIL.length; i++) {
                    r.put(CAMPOS_PERFIL[i], u.perfil[i]);
                }
                return r;
            }
            case "olvide_contrasena.php": {
                Usuaria u = porRut(f.getOrDefault("rut", ""));
                if (u == null) {
                    return respuesta(false, "El rut no está registrado");
                }
                return respuesta(true, "Te enviamos tu contraseña a " + u.perfil[3]);
            }
            case "registro.php": {
                if (porRut(f.getOrDefault("rut", "")) != null) {
                    return respuesta(false, "El rut ya está registrado");
                }
                Usuaria u = new Usuaria();
                u.id = usuarias.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                u.perfil = new String[CAMPOS_PERFIL.length];
                for (int i = 0; i < CAMPOS_PERFIL.length; i++) {
                    u.perfil[i] = f.getOrDefault(CAMPOS_PERFIL[i], "");
                }
                u.perfil[9] = LocalDate.now().toString();
                u.perfil[10] = descuento;
                usuarias.add(u);
                return respuesta(true, "Cuenta creada, ya puedes ingresar");
            }
            case "obtener_cupones_nuevo.php":
            case "generar_cupon.php": {
                Usuaria u = porId(f.get("id_usuaria"));
                if (u == null) {
                    return respuesta(false, "Usuaria no encontrada");
                }
                if (script.equals("generar_cupon.php")) {
                    if (!generaProximo(u)) {
                        return respuesta(false, "Aún no puedes generar un nuevo cupón");
                    }
                    Cupon c = new Cupon();
                    c.codigo = "CUP" + (siguienteCodigo++);
                    c.generado = LocalDate.now();
                    c.numero = u.cupones.size() + 1;
                    u.cupones.add(c);
                }
                Map<String, Object> r = respuesta(true, null);
                r.put("genera_proximo", generaProximo(u));
                r.put("totalCupones", String.valueOf(totalCupones));
                List<Object> lista = new ArrayList<>();
                for (Cupon c : u.cupones) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("cod_cupon", c.codigo);
                    m.put("fecha_fin_cupon", c.generado.plusDays(DIAS_VALIDEZ_CUPON).toString());
                    m.put("num_mes_cupon", String.valueOf(c.numero));
                    m.put("dias_diferencia", String.valueOf(diasDesde(c) - DIAS_ENTRE_CUPONES));
                    lista.add(m);
                }
                r.put("cupones", lista);
                return r;
            }
            case "obtener_consultas.php":
            case "obtener_detalle_preguntas.php": {
                List<Object> lista = new ArrayList<>();
                List<Pregunta> elegidas = new ArrayList<>();
                if (script.equals("obtener_consultas.php")) {
                    for (Pregunta p : preguntas) {
                        if (p.rel == 0 && String.valueOf(p.idUsuaria).equals(f.get("id_usuaria"))) {
                            elegidas.add(p);
                        }
                    }
                } else {
                    Pregunta raiz = pregunta(f.get("id_pregunta"));
                    if (raiz == null) {
                        return respuesta(false, "Pregunta no encontrada");
                    }
                    for (Pregunta p : preguntas) {
                        if (p == raiz || p.rel == raiz.id) {
                            elegidas.add(p);
                        }
                    }
                    elegidas.sort(Comparator.comparing((Pregunta p) -> p.fecha).thenComparingInt(p -> p.id));
                }
                for (Pregunta p : elegidas) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id_pregunta", p.id);
                    m.put("id_pregunta_rel", p.rel);
                    m.put("pregunta", p.texto);
                    m.put("usuario_asig", p.asignada);
                    m.put("fecha_pregunta", p.fecha);
                    m.put("respuesta_matrona", p.respuestaMatrona);
                    lista.add(m);
                }
                Map<String, Object> r = respuesta(true, null);
                r.put("preguntas", lista);
                return r;
            }
            case "enviar_consulta.php":
            case "enviar_respuesta.php": {
                Pregunta p = new Pregunta();
                p.id = preguntas.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                p.idUsuaria = Integer.parseInt(f.getOrDefault("id_usuaria", "0"));
                p.texto = f.getOrDefault("pregunta", "");
                p.fecha = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                p.respuestaMatrona = "NO";
                p.asignada = matrona;
                if (script.equals("enviar_respuesta.php")) {
                    Pregunta raiz = pregunta(f.get("id_pregunta_rel"));
                    if (raiz == null) {
                        return respuesta(false, "Pregunta no encontrada");
                    }
                    p.rel = raiz.id;
                    p.asignada = f.getOrDefault("usuario_asig", raiz.asignada);
                }
                preguntas.add(p);
                return respuesta(true, null);
            }
            case "eliminar_preguntas.php": {
                Pregunta raiz = pregunta(f.get("id_pregunta"));
                if (raiz == null) {
                    return respuesta(false, "Pregunta no encontrada");
                }
                preguntas.removeIf(p -> p == raiz || p.rel == raiz.id);
                return respuesta(true, null);
            }
            case "obtener_farmacias.php": {
                String cadena = f.getOrDefault("nombre_cadena", "");
                List<Object> lista = new ArrayList<>();
                String[] campos = {"nombre_cadena", "calle", "numero", "comuna", "latitud", "longitud"};
                for (String[] farmacia : farmacias) {
                    if (cadena.isEmpty() || farmacia[0].equalsIgnoreCase(cadena)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        for (int i = 0; i < campos.length; i++) {
                            m.put(campos[i], farmacia[i]);
                        }
                        lista.add(m);
                    }
                }
                Map<String, Object> r = respuesta(true, null);
                r.put("farmacias", lista);
                return r;
            }
            default:
                return null;
        }
    }

    long diasDesde(Cupon c) {
        return ChronoUnit.DAYS.between(c.generado, LocalDate.now());
    }

    /** True when the total is not reached and there is no coupon yet or the last is 20 days old. */
    boolean generaProximo(Usuaria u) {
        if (u.cupones.size() >= totalCupones) {
            return false;
        }
        return u.cupones.isEmpty() || diasDesde(u.cupones.get(u.cupones.size() - 1)) >= DIAS_ENTRE_CUPONES;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e));
            }
            return sb.append(']').toString();
        }
        if (o instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            return sb.append('"').toString();
        }
        return String.valueOf(o);
    }

    static Map<String, String> formulario(String cuerpo) throws Exception {
        Map<String, String> campos = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            if (!par.isEmpty()) {
                String[] kv = par.split("=", 2);
                campos.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return campos;
    }

    void atender(HttpExchange ex) throws java.io.IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            String script = ruta.substring(ruta.lastIndexOf('/') + 1);
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> r = responder(script, formulario(cuerpo));
            System.out.println(ruta + " " + cuerpo + " -> " + (r == null ? "404" : r.get("exito")));
            byte[] salida = (r == null ? "{}" : json(r)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r == null ? 404 : 200, salida.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(salida);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        File datos = new File(args.length > 0 ? args[0] : "stubs/servidor/datos.txt");
        int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Servidor servidor = new Servidor(datos);

        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(datos.getParentFile(), "servidor.p12"))) {
            almacen.load(in, CLAVE.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(almacen, CLAVE.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", servidor::atender);
        https.start();
        System.out.println("Servidor de reemplazo en https://127.0.0.1:" + puerto);
    }
}
