/*
 * Keeps one configuration table and three location tables with the same schema (control,
 * monitoreo, Valka) in SQLite through SQLiteOpenHelper. The read methods pick the location table
 * by number 1 to 3, open the readable database, join each row's six columns with ";" into one
 * string, then close both cursor and database before returning. BorrarTabla takes a database from
 * the caller and empties one table by dropping and recreating it. onUpgrade drops all four tables
 * and recreates them, so every stored row is lost on a version change.
 */
package com.daldara.valkagps.free;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class GPSSQlite extends SQLiteOpenHelper {
	
	private static String TAG = "GES SQlite ";

	/**
	 * The order matters because rows are formatted by index: 0 is read as an int and 1 to 5 as
	 * strings, e.g. id 7, lat "19.4", lon "-99.1" gives "7;19.4;-99.1;" followed by fecha, speed
	 * and numero.
	 */
	private String[] CAMPOS = new String[]{"id","lat","lon","fecha","speed","numero"};
	
	
	
	//Tabla de Configuración:
	String xsqlCreateConfiguracion="CREATE TABLE TablaConfiguracion (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "mensaje TEXT, fecha TEXT, aux TEXT)";
	//Tabla: control, monitoreo,Valka
	String xsqlCreateControl = "CREATE TABLE TablaUbicacionesControl (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "lat TEXT, lon TEXT, fecha TEXT, speed TEXT, numero TEXT)";
	
	/**
	 * Like the two strings above, these DDL strings are used by both onCreate and BorrarTabla, so
	 * a schema change here affects new installs and table resets alike.
	 */
	String xsqlCreateMonitoreo = "CREATE TABLE TablaUbicacionesMonitoreo (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "lat TEXT, lon TEXT, fecha TEXT, speed TEXT, numero TEXT)";
	
	String xsqlCreateValka = "CREATE TABLE TablaUbicacionesValka (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "lat TEXT, lon TEXT, fecha TEXT, speed TEXT, numero TEXT)";

		/**
		 * Passing a higher version than the stored one makes the helper call onUpgrade on the next
		 * open.
		 */
		public GPSSQlite(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG,"Creando las tablas");
		db.execSQL(xsqlCreateConfiguracion);
		db.execSQL(xsqlCreateControl);
		db.execSQL(xsqlCreateMonitoreo);
		db.execSQL(xsqlCreateValka);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
		// IF EXISTS lets the upgrade proceed even when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS TablaUbicacionesControl");
		db.execSQL("DROP TABLE IF EXISTS TablaUbicacionesMonitoreo");
		db.execSQL("DROP TABLE IF EXISTS TablaUbicacionesValka");
		db.execSQL("DROP TABLE IF EXISTS TablaConfiguracion");
		onCreate(db);
	}

	/**
	 * Values 1 to 3 replace a location table, and 4 the configuration table, with an empty one of
	 * the same schema; other values change nothing and return false.
	 */
	public boolean BorrarTabla(SQLiteDatabase db,int tabla) {
		boolean result = true;
		switch (tabla) {
		case 1: {
			// Works on the database given by the caller, which must be writable; this method
			// neither opens nor closes it.
			db.execSQL("DROP TABLE IF EXISTS TablaUbicacionesControl");
			db.execSQL(xsqlCreateControl);
			break;
		}
		case 2: {
			db.execSQL("DROP TABLE IF EXISTS TablaUbicacionesMonitoreo");
			db.execSQL(xsqlCreateMonitoreo);
			break;
		}
		case 3: {
			db.execSQL("DROP TABLE IF EXISTS TablaUbicacionesValka");
			db.execSQL(xsqlCreateValka);
			break;
		}
		case 4: {
			db.execSQL("DROP TABLE IF EXISTS TablaConfiguracion");
			db.execSQL(xsqlCreateConfiguracion);
			break;
		}
		default: {result = false;}
		}	
		return result;
	}

	/**Método utilizado para obtener los datos de la Base de Datos.
	 * Se pueden obtener los datos de las tablas de control, monitoreo o Valka.
	 * 
	 * @return Vector<String> v
	 */
	public Vector<String> HistorialUbicaciones(int tabla,int datos){
		Vector<String> v = new Vector<String>();
		//Obtener la base de datos
		SQLiteDatabase db = this.getReadableDatabase();
		// datos becomes the LIMIT with rows ordered by id ascending, so datos 10 returns the ten
		// oldest rows, and a negative value means no limit in SQLite.
		String Limit=""+datos;
		Cursor c=null;
		// tabla must be 1, 2 or 3; any other value leaves c null and the loop below throws
		// NullPointerException.
		if(tabla==1){
		    c = db.query("TablaUbicacionesControl", CAMPOS,null,null, null, null, "id", Limit);
			Log.d(TAG, "Lectura Tabla control");
		}
		if(tabla==2){
		    c = db.query("TablaUbicacionesMonitoreo", CAMPOS,null,null, null, null, "id", Limit);
			Log.d(TAG, "Lectura tabla monitoreo");
		}
		if(tabla==3){
		    c = db.query("TablaUbicacionesValka", CAMPOS,null,null, null, null, "id", Limit);
			Log.d(TAG, "Lectura tabla valka");
		}
		while (c.moveToNext()) {
			v.add(c.getInt(0)+";"+c.getString(1)+";"+c.getString(2)+";"+c.getString(3)+";"+c.getString(4)+";"+c.getString(5));
	    }
		if(c.getCount()>0){
			Log.d(TAG, "Datos en la tablaUbicaciones" + c.getCount());
		}else{
			Log.d(TAG, "Error, número de datos: " + c.getCount());
		}
		
		c.close();
		// Closing the helper's database means the next read call reopens it.
		db.close();
		return v;
	}
	/**
	 * Método designado a obtener la última ubicación (latitud y longitud)
	 * del sistema GPS.
	 * return Vector<String> v
	 */
	public Vector<String> UltimaUbicacion(int tabla){
		Log.w(TAG, "---->>> Inicio: SQLite última ubicación <<<<<-----");
		Vector<String> v = new Vector<String>();
		//Obtener la base de datos
		SQLiteDatabase db = this.getReadableDatabase();

		// As in HistorialUbicaciones, tabla must be 1 to 3 or c stays null and getCount throws.
		Cursor c=null;
		if(tabla==1){
		    // The selection is the subquery itself, which evaluates to the highest id; since
		    // AUTOINCREMENT ids start at 1 it is non-zero, so every row matches, e.g. ids 1, 2 and
		    // 5 all come back and moveToLast lands on id 5.
		    c = db.query("TablaUbicacionesControl", CAMPOS, 
		    		" (SELECT MAX(id) FROM TablaUbicacionesControl )", null, null, null, "id");
			Log.d(TAG, "Lectura Tabla control");
		}
		if(tabla==2){
		    c = db.query("TablaUbicacionesMonitoreo", CAMPOS, 
		    		" (SELECT MAX(id) FROM TablaUbicacionesMonitoreo )", null, null, null, "id");
			Log.d(TAG, "Lectura tabla monitoreo");
		}
		if(tabla==3){
		    c = db.query("TablaUbicacionesValka", CAMPOS, 
		    		" (SELECT MAX(id) FROM TablaUbicacionesValka )", null, null, null, "id");
			Log.d(TAG, "Lectura tabla valka");
		}
		// An empty table yields an empty vector rather than an error.
		if(c.getCount()!=0){
			c.moveToLast();
			v.add(c.getInt(0)+";"+c.getString(1)+";"+c.getString(2)+";"+c.getString(3)+";"+c.getString(4)+";"+c.getString(5));
			
			if(c.getCount()>0){
				Log.e(TAG, "Exiten datos en la tabla:" + c.getCount());
			}else{
				Log.e(TAG, "Error, no hay datos en la tabla:" + c.getCount());
			}
		}
		c.close();
		db.close();
		Log.w(TAG, "---->>> Fin :SQLite leyendo historial <<<<<-----");
		return v;
	}
}
