// Stand-in for the GPS VALKA tracking server, which can't be had here. It listens on this
// machine's loopback address (the app's host names reach it through /etc/hosts) and answers one
// line per connection from a plain data file of accounts and vehicles (cuentas.txt), keeping the
// registrations and relay changes it gets while it runs:
//   R#user#pass#regid#F  -> "ok" (regid kept) or "error"
//   L#user#pass#F        -> "ok,name1,IMEI1,...,F" or "error"
//   K#IMEI#F             -> "IMEI,latitude,longitude,name,relays,date,time,speed", nothing if unknown
//   U#IMEI#relays#F      -> "ok" (relays kept), "error" for malformed relays, nothing if unknown
// Run: java -cp target/classes servidor.ServidorRastreo [stubs/servidor/cuentas.txt] [8888]
package servidor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServidorRastreo implements Closeable {
	public static final int PUERTO = 8888;

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> registros = new HashMap<>();
	private final Map<String, List<String[]>> vehiculosDe = new HashMap<>();
	/** By IMEI: usuario, IMEI, nombre, latitud, longitud, fecha, hora, velocidad, relevadores. */
	private final Map<String, String[]> vehiculos = new LinkedHashMap<>();
	private final ServerSocket servidor;
	private final Thread hilo;

	public ServidorRastreo(Path datos, int puerto) throws IOException {
		for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
			String[] campos = linea.split(";");
			if (campos[0].equals("cuenta")) {
				passwords.put(campos[1], campos[2]);
			} else if (campos[0].equals("vehiculo")) {
				String[] vehiculo = Arrays.copyOfRange(campos, 1, campos.length);
				vehiculos.put(vehiculo[1], vehiculo);
				vehiculosDe.computeIfAbsent(vehiculo[0], usuario -> new ArrayList<>()).add(vehiculo);
			}
		}
		servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
		hilo = new Thread(this::atender, "servidor-rastreo");
		hilo.setDaemon(true);
		hilo.start();
	}

	private void atender() {
		while (!servidor.isClosed()) {
			try (Socket cliente = servidor.accept()) {
				String pedido = new BufferedReader(new InputStreamReader(cliente.getInputStream(),
						StandardCharsets.UTF_8)).readLine();
				String respuesta = pedido == null ? null : responder(pedido);
				if (respuesta != null) {
					PrintWriter salida = new PrintWriter(cliente.getOutputStream(), true);
					salida.println(respuesta);
				}
			} catch (IOException e) {
				// the client left, or close() stopped the server
			}
		}
	}

	private synchronized String responder(String pedido) {
		String[] campos = pedido.split("#");
		if (campos.length < 3) {
			return null;
		}
		String[] vehiculo = vehiculos.get(campos[1]);
		switch (campos[0]) {
		case "R":
			if (campos.length < 5 || !campos[2].equals(passwords.get(campos[1]))) {
				return "error";
			}
			registros.put(campos[1], campos[3]);
			return "ok";
		case "L":
			if (!campos[2].equals(passwords.get(campos[1]))) {
				return "error";
			}
			StringBuilder lista = new StringBuilder("ok");
			for (String[] suyo : vehiculosDe.getOrDefault(campos[1], new ArrayList<>())) {
				lista.append(',').append(suyo[2]).append(',').append(suyo[1]);
			}
			return lista.append(",F").toString();
		case "K":
			return vehiculo == null ? null : String.join(",", vehiculo[1], vehiculo[3], vehiculo[4], vehiculo[2],
					vehiculo[8], vehiculo[5], vehiculo[6], vehiculo[7]);
		case "U":
			if (vehiculo == null) {
				return null;
			}
			if (campos.length < 4 || !campos[2].matches("[01]{5}")) {
				return "error";
			}
			vehiculo[8] = campos[2];
			return "ok";
		default:
			return null;
		}
	}

	/** The registration id that R last sent for `usuario`, or null. */
	public synchronized String registro(String usuario) {
		return registros.get(usuario);
	}

	/** Stops the server; the port is free again when this returns. */
	@Override
	public void close() throws IOException {
		servidor.close();
		try {
			hilo.join(10000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		Path datos = Paths.get(args.length > 0 ? args[0] : "stubs/servidor/cuentas.txt");
		int puerto = args.length > 1 ? Integer.parseInt(args[1]) : PUERTO;
		new ServidorRastreo(datos, puerto);
		System.out.println("Servidor de rastreo en 127.0.0.1:" + puerto + " con " + datos);
		Thread.currentThread().join();
	}
}
