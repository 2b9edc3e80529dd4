/*
 * Holds the whole game state as public fields, serialized as one object by FileHelper.salvaDati
 * and read back by getDati, so a later launch resumes the same hand.
 */
package zenratra.com.gisettemezzoplus.type;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lo stato della partita, scritto e riletto per intero dal file dati.
 */
public class DatiApplicazione implements Serializable {
	private static final long serialVersionUID = 1L;

	public int stato=0;
	public boolean GameInCorso=false;
	public int ToccaAlGiocatore=0;
	public boolean MattaUscita=false;
	public int ScoreGiocatore=0;
	/**
	 * The default wager of 500 is what the tests see as "Wager: 500" on a first launch.
	 */
	public int puntata=500;
	public String Messaggio="";
	public int carteRimanenti=0;//nessun mazzo ancora: START lo mescola
	public ArrayList<Integer> arEstrazione=new ArrayList<Integer>();
	public ArrayList<Integer> carteMazziere=new ArrayList<Integer>();
	public ArrayList<Integer> carteGiocatore=new ArrayList<Integer>();
	public double puntoMazziere=0;
	public double puntoGiocatore=0;
	public double puntoGiocatoreVisibile=0;
	public String lblMazzierePunteggio="0";
	public String lblGiocatorePunteggio="0";
	public boolean[] CarteVisibili=new boolean[10];
	public String[] Carta={"","","","","","","","","",""};
}
