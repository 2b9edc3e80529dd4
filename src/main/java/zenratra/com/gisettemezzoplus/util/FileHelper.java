/*
 * Stores the game state in dati.dat under the app's files directory with Java serialization, and
 * reads or writes whole text files as UTF-8. getDati returns the object uncast, so callers cast it
 * to DatiApplicazione. leggiBody gathers a whole stream and serves both the file reader and the
 * HTTP request helper.
 */
package zenratra.com.gisettemezzoplus.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import zenratra.com.gisettemezzoplus.type.DatiApplicazione;

public class FileHelper {
	private static final String FILE_DATI="dati.dat";

	public static void salvaDati(Context ctx,DatiApplicazione dati) throws IOException
	{
		try(ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(),FILE_DATI))))
		{
			out.writeObject(dati);
		}
	}
	/**
	 * Lo stato salvato, o null se il file dati non c'e ancora.
	 */
	public static Object getDati(Context ctx) throws IOException, ClassNotFoundException
	{
		File f=new File(ctx.getFilesDir(),FILE_DATI);
		if(!f.exists())
		{
			return null;
		}
		try(ObjectInputStream in=new ObjectInputStream(new FileInputStream(f)))
		{
			return in.readObject();
		}
	}
	/**
	 * Il testo intero del file; FileNotFoundException se manca.
	 */
	public static String leggiBodyFile(String path) throws IOException
	{
		try(FileInputStream in=new FileInputStream(path))
		{
			return leggiBody(in);
		}
	}
	/**
	 * Il testo UTF-8 di tutto lo stream.
	 */
	static String leggiBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] buf=new byte[4096];
		int n;
		// With a 4096-byte buffer, read blocks until at least one byte arrives or returns -1 at
		// the end, so the loop stops exactly at end of stream.
		while((n=in.read(buf))>0)
		{
			out.write(buf,0,n);
		}
		// Decoding once after all bytes are gathered keeps a multi-byte UTF-8 character split
		// across two reads intact.
		return new String(out.toByteArray(),StandardCharsets.UTF_8);
	}
	public static void salvaBodyFile(Context ctx,String path,String body) throws IOException
	{
		try(FileOutputStream out=new FileOutputStream(path))
		{
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
	}
}
