package de.ixnovo.Kai.client.abi;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.filter.ContextFilterQry;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.gang.ContextGangQry;
import de.ixnovo.Kai.client.gang.ContextGangSelect;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.print.layouts.LayoutInventurUebersicht;
import de.ixnovo.Kai.print.layouts.LayoutSachplan;
import de.ixnovo.Kai.print.layouts.LayoutUebersichtInventarStandorte;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Inventory controller: handles user commands for the dialog contexts on the
 * navigation stack, dispatching each operation code to the matching action for
 * inventory, area, room, counting and result dialogs.
 */
@Component
public class CtrlAbi extends SubCtrl
{
    @Autowired
    private ServiceProvider serviceProvider;

	/**
	 * Dispatches one operation code for the dialog context on top of the stack. Returns false when
	 * neither the top context type nor the code within it is handled, so the caller can try other
	 * handlers; every handled branch ends in true.
	 */
	@Override
	public boolean handleContext( String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception
	{
		GebaeudeCache gebaeudeCache = (GebaeudeCache) dc.cacheManager.get( GebaeudeCache.class	) ;
		ZaehllisteCache zaehllisteCache = (ZaehllisteCache) dc.cacheManager.get( ZaehllisteCache.class	) ;

		// ========================================
		if( contextStack.peek() instanceof ContextInventur )
		// ========================================
		{
			ContextInventur context = (ContextInventur) contextStack.peek() ;

			if( opecod.equals( "OPEN" ) || opecod.equals( "STMI" ) || opecod.equals( "STAR" ) || opecod.equals( "ENDE" )
					|| opecod.equals( "FERT" ) || opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL"))
			{
				// Praecheck für Inventur-Wechsel beenden / ausgeben
				if( opecod.equals( "FERT" ) )
				{
					// ignorierte Neuerfassungen vor dem Abschluss ggf. exportieren
					int countIgn = countIgnorierteNeuerfassungen( context.selectedItem) ;
					if( countIgn > 0 )
					{
						// Yes exports first and ends here without closing; only No goes on to the
						// status change. Cancel or closing the dialog aborts, so the inventory is
						// never finished by accident.
						int mr = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(), 
								"Es existieren " + countIgn + " ignorierte Neuerfassungen.\n\nSollen die Neuerfassungen exportiert werden?", 
								"Ignorierte Neuerfassungen", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ) ;
						if( mr== JOptionPane.YES_OPTION )
						{
							ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList( "InventarIgnoredNew", "Export" ) ;
							ContextFilterQry contextFilterSelect = new ContextFilterQry( dc ) ;
							contextFilterSelect.manHH.copyFrom( dc.user.getManHH() ) ;
							contextFilterSelect.workMode = "Export" ;
							contextFilterSelect.filterList = filterList ;
							contextFilterSelect.params = context.selectedItem.pKey ;
							contextStack.push( contextFilterSelect ) ;
							return( true ) ;
						}
						else if( mr != JOptionPane.NO_OPTION )
						{
							// vorgang abbrechen
							context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;
							return( true ) ;
						}
					}
				}

				// The key is copied before updateInventur runs, because the edit item can be
				// replaced or reloaded afterwards and the background status change needs the key
				// as it was at the time of the command.
				DtaAbiStammPKey abistammPkey = new DtaAbiStammPKey() ;
				abistammPkey.copyFrom( context.editItem.pKey ) ;
				if( updateInventur( opecod, context, true ) )
				{
					// Statuswechsel der Inventur im Hintergrund durchführen
					if( opecod.equals( "OPEN" ) || opecod.equals( "STAR" ) || opecod.equals( "ENDE" ) || opecod.equals( "FERT" ) )
					{
						// Only these four codes change the inventory status, and they run in a
						// progress bar. The other codes in this group just save the master record.
						B2ProgressBar pbar = new B2ProgressBar( getInventurStatusCaption( opecod ), CtrlAbi.class, "changeInventurStatus", new Object[]{ abistammPkey, opecod }, false ) ;
						pbar.start() ;
						if( pbar.getResult() != null )
						{
							context.getWindow().setStatusText( (String)pbar.getResult() ) ;
						}
						else if( pbar.getLastException() != null )
						{
							// den alten status wieder zurücksetzen
							updateInventur( "STMI", context, false ) ;
							context.getWindow().setStatusText( pbar.getLastException().getMessage() ) ;
						}
						else if( pbar.isCancelled() )
						{
							updateInventur( "STMI", context, false ) ;
							context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;
						}
					}
					// After a delete or when nothing is selected, the edit fields are reset to an
					// empty record for the user's client and budget.
					if( context.selectedItem == null )
					{
						context.editItem = new DtaAbiStamm() ;
						context.editItem.pKey.manHH.copyFrom( dc.user.getManHH() ) ;
						context.editNrItem.setContent( "" ) ;
					}
					else
					{
						context.editItem.copyFrom( context.selectedItem ) ;
						// The year is taken from the first four characters of the key and the
						// number from index 5 on, so the key text must have the form "YYYY" plus a
						// one-character separator plus the number, or substring throws.
						context.editYearItem.setContent( context.editItem.pKey.abinummer.toString().substring( 0, 4 ) ) ;
						context.editNrItem.setContent( context.editItem.pKey.abinummer.toString().substring( 5 ) ) ;
					}
				}
			}
			else if( opecod.equals("GO") )
			{
				initEdit( context ) ;
				initButtons( context ) ;
			}
			else if( opecod.equals( "GOGO" ) || opecod.equals( "NACH" ) || opecod.equals( "PLAN" ) || opecod.equals( "IBER") )
			{
				context.editItem.copyFrom( context.selectedItem ) ;
				context.editYearItem.setContent( context.editItem.pKey.abinummer.toString().substring( 0, 4 ) ) ;
				context.editNrItem.setContent( context.editItem.pKey.abinummer.toString().substring( 5 ) ) ;
				if( opecod.equals( "GOGO" ) )
				{
					initButtons(context);
				}
				int status = context.editItem.data.status.getContent() ;
				// Status 0, or the explicit "IBER" code, opens the area plan. A status of 1 or 2,
				// or "PLAN", opens aisle selection, and 3 or 4 opens post-processing. The explicit
				// codes are tested only after the lower statuses, so at status 1 "IBER" still
				// opens the area plan.
				if( status==0 || opecod.equals("IBER") )
				{
					// Sachplan bearbeiten; dafür müssen Standorte vorhanden sein
					if( gebaeudeCache.size( context.editItem.pKey.manHH ) == 0 )
					{
						context.getWindow().setStatusText( "Es sind noch keine Standorte vorhanden." ) ;
						return( true ) ;
					}
					ContextBereich contextBereich = new ContextBereich( dc ) ;
					contextBereich.abiStamm = context.editItem ;
					contextBereich.editItem = new DtaAbiBereich() ;
					contextBereich.editItem.pKey.abistammPKey.copyFrom( context.editItem.pKey ) ;
					contextStack.push( contextBereich ) ;
				}
				else if( status == 1 || status == 2 || opecod.equals( "PLAN" ) )
				{
					// Gangauswahl
					ContextGangQry contextGangQry = new ContextGangQry( dc ) ;
					contextGangQry.globalGang = new DtaGang() ;
					contextGangQry.globalGang.pKey.abikey.copyFrom( context.editItem.pKey ) ;
					contextGangQry.abiStamm = context.editItem ;
					contextStack.push( contextGangQry ) ;
				}
				else if( status == 3 || status == 4 )
				{
					// Erfassung beendet
					Map<String, DtaErgListeSKey01> m = getErgHeadMap( dc.con, context.editItem.pKey.manHH.mandant.toString(), context.editItem.pKey.manHH.haushalt.toString(), context.editItem.pKey.abinummer.toString() ) ;
					// With more than one result header the user picks one first. With exactly one
					// it opens directly, and with none an empty header is built for the inventory,
					// so the post-processing dialog always has an edit item.
					if( m.size() > 1 )
					{
						// mehrere Ergebnisköpfe: erst auswählen
						ContextNachQry contextNachQry = new ContextNachQry( dc ) ;
						contextNachQry.abiStamm = context.editItem ;
						contextNachQry.ergebnisHeadMap = m ;
						contextStack.push( contextNachQry ) ;
					}
					else
					{
						// checken ob es was gibt, der könnte ja noch leer sein
						// Ergebnis-Head lesen oder anlegen - nur ein Satz
						ContextNach contextNach = new ContextNach( dc ) ;
						contextNach.abiStamm = context.editItem ;
						// Status 4 opens post-processing in mode 3 and every other status in mode
						// 2. The same mapping is used when a header is picked from the query list
						// below.
						contextNach.mode = contextNach.abiStamm.data.status.getContent() == 4 ? 3 : 2 ;
						if( m.size() > 0 )
							contextNach.editItem = m.get( m.keySet().iterator().next() ) ;
						else
						{
							contextNach.editItem = new DtaErgListeSKey01() ;
							contextNach.editItem.abikey.copyFrom( contextNach.abiStamm.pKey ) ;
							context.getWindow().setStatusText( "Keine Inventurergebnisse vorhanden." ) ;
						}
						// Ergebnis-Detail (Liste) lesen
						contextNach.resultMap = getErgListe( dc.con, contextNach.editItem ) ;
						contextNach.changed = false;
						contextStack.push( contextNach ) ;
					}
				}
			}
			else if( opecod.equals("LOAD") )
			{
				// Initialisation is posted to the event queue so it runs after the current load
				// step has finished. The queued "REFR" then reloads the table with the buttons
				// already set.
				EventQueue.invokeLater( new Runnable(){
					@Override
					public void run()
					{
						initEdit(context) ;
						initButtons(context) ;
						B2ActionQueue.getInstance().addAndExecute( new B2Action( context, "REFR", null ) ) ;
					}
				}) ;
			}
			else if( opecod.equals( "LOGVER" ) )
			{
				B2ProgressBar pbar = new B2ProgressBar( "Versende Emails.", this,
						"sendLoginCodesByEmail", new Object[] { context, serviceProvider } );
				pbar.start() ;
				if( pbar.getResult() != null )
				{
					context.getWindow().setStatusText( (String)pbar.getResult() ) ;
				}
				else if( pbar.getLastException() != null )
					context.getWindow().setStatusText( pbar.getLastException().getMessage() ) ;
				else if( pbar.isCancelled() )
					context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;

			}
			else if( opecod.equals( "ICHK" ))
			{
				B2ProgressBar pbar = new B2ProgressBar( "Überprüfung Inventur", this,
						"checkInventur", new Object[] { context } );
				pbar.start();
				if( pbar.getResult() != null )
				{
					// The check returns a code. 0 means the inventory was finished correctly, 1
					// and 2 offer to reset it to "counting finished", and 3 to 5 offer to unlock
					// the items. Any other value is treated as a server failure and thrown with
					// the connection message.
					if( (Integer)pbar.getResult() == 0 )
					{
						// Inventur korrekt abgeschlossen
						context.getWindow().setStatusText( "Inventur wurde ordnungsgemäß beendet." );
					}
					else if( (Integer)pbar.getResult() <= 2 )
					{
						// Status zurücksetzen, damit nochmal bearbeitet werden kann
						int result = JOptionPane.showConfirmDialog(
										context.getWindow().getDesktopPane(),
										"Die Inventur wurde nicht korrekt abgeschlossen.\n" +
										"Soll die Inventur in den Status 'Zählung beendet' zurückgesetzt werden, \n" +
										"damit sie erneut abgeschlossen werden kann?",
										"Hinweis", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE
										);
						if( result == JOptionPane.YES_OPTION )
						{
							B2ProgressBar pbar2 = new B2ProgressBar( "Inventur zurücksetzen", this, "invZaehlungBeendet", new Object[]{ context }	);
							pbar2.start();
							if( pbar2.getResult() != null )
							{
								initModel( context );
								initButtons( context );
								context.getWindow().setStatusText( (String)pbar2.getResult() );
							}
							else if( pbar2.getLastException() != null )
								context.getWindow().setStatusText( pbar2.getLastException().getMessage() );
							else if( pbar2.isCancelled() )
								context.getWindow().setStatusText( "Vorgang abgebrochen." );
						}
						else
							context.getWindow().setStatusText( "Aktion abgebrochen.");
					}
					else if( (Integer)pbar.getResult() <= 5)
					{
						// Inventare entsperren
						int result = JOptionPane.showConfirmDialog(
										context.getWindow().getDesktopPane(),
										"Es wurden nicht alle Inventare freigegeben.\n" +
										"Sollen die Inventare jetzt entsperrt werden?",
										"Hinweis", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE
										);
						if( result == JOptionPane.YES_OPTION )
						{
							B2ProgressBar pbar2 = new B2ProgressBar( "Inventare entsperren", this, "invEntsperren", new Object[]{ context }	);
							pbar2.start();
							if( pbar2.getResult() != null )
								context.getWindow().setStatusText( (String)pbar2.getResult() );
							else if( pbar2.getLastException() != null )
								context.getWindow().setStatusText( pbar2.getLastException().getMessage() );
							else if( pbar2.isCancelled() )
								context.getWindow().setStatusText( "Vorgang abgebrochen." );
						}
						else
							context.getWindow().setStatusText( "Aktion abgebrochen.");
					}
					else
					{
						// An unknown result code is thrown as an error carrying the last message
						// from the server connection.
						throw new RuntimeException( dc.con.getMessage() ) ;
					}
				}
				else if( pbar.getLastException() != null )
					context.getWindow().setStatusText( pbar.getLastException().getMessage() );
				else if( pbar.isCancelled() )
					context.getWindow().setStatusText( "Vorgang abgebrochen." );
			}
			else if( opecod.equals("STAT") )
			{
				context.getWindow().pushContext( new ContextAbiStatistik() ) ;
			}
			else if( opecod.equals("IDRU"))
			{
				if( context.selectedItem == null )
				{
					List<DtaAbiStamm> abiStammList = new ArrayList<DtaAbiStamm>();
					// With no row selected, the overview prints every row in the current sorted
					// and filtered view, converting each view index to its model row. Cancel in
					// the dialog that follows prints nothing.
					for( int rowIdx = 0; rowIdx < context.rowSorter.getViewRowCount(); rowIdx++ )
					{
						int selIdx = context.rowSorter.convertRowIndexToModel( rowIdx );
						abiStammList.add(  context.model.getRowValue( selIdx ) );
					}
					int result = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(),
							"Sollen die Statistikdaten ebenfalls ausgedruckt werden?", "Mit Statistikdaten?",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
					if( result == JOptionPane.YES_OPTION )
						new Preview().execute( null, "Übersicht der Inventuren", 1, 1, -1, new LayoutInventurUebersicht( serviceProvider, dc.user.getUser(), dc.user.getBuckr(), true, null ) ) ;
					else if( result == JOptionPane.NO_OPTION )
						new Preview().execute( null, "Übersicht der Inventuren", 1, 1, -1, new LayoutInventurUebersicht( serviceProvider, dc.user.getUser(), dc.user.getBuckr(), false, null ) ) ;
				}
				else
					new Preview().execute( null, "Übersicht Inventar Standorte", 1, 1, -1, new LayoutUebersichtInventarStandorte( serviceProvider, dc.user.getUser(), dc.user.getBuckr(), PojoConverter.convertToPojo(context.selectedItem, new AbiStamm()), null ) ) ;
			}
			else
			return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextBereich )
		// ========================================
		{
			ContextBereich context = (ContextBereich) contextStack.peek() ;
			
			// After saving or changing, the edit item is reloaded from the selection. After a
			// delete with nothing selected, it is reset to an empty area under the same inventory.
			if( opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL") )
			{
				if( updateSachplan( opecod, context ) ) 
				{
					if( context.selectedItem == null )
					{
						if( opecod.equals("IDEL") )
						{
							context.editItem = new DtaAbiBereich() ;
							context.editItem.pKey.abistammPKey.copyFrom( context.abiStamm.pKey ) ;
						}
					}
					else
						context.editItem.copyFrom( context.selectedItem ) ;
				}
			}
			else if( opecod.equals("GO") )
			{
				context.selectedItem = currentDataItem ;
				if( context.selectedItem == null )
				{
					context.editItem = new DtaAbiBereich() ;
					context.editItem.pKey.abistammPKey.copyFrom( context.abiStamm.pKey ) ;
				}
				else
					context.editItem.copyFrom( context.selectedItem ) ;
			}
			else if( opecod.equals("GOGO") )
			{
				if( context.selectedItem != null )
				{
					context.getWindow().pushContext( new ContextBereichFormel() ) ;
				}
			}
			else if( opecod.equals("ISGB") )
			{
				// Choosing a building clears floor and room, and choosing a floor clears the room,
				// so the location is never left with parts from an earlier choice.
				context.editItem.data.etage.setContent("") ;
				context.editItem.data.raum.setContent("") ;
			}
			else if( opecod.equals("ISET") )
				context.editItem.data.raum.setContent("") ;
			else if( opecod.equals("ISOR") )
				context.editItem.data.bereich.setContent("") ;
			else if( opecod.equals("ISHTYP") )
				context.editItem.data.unterTyp.setContent("") ;
			else if( opecod.equals("DRUC") )
			{
				new Preview().execute( null, "Inventur - Sachplan "+context.abiStamm.pKey.abinummer.toString(), 1, 1, -1, new LayoutSachplan( serviceProvider, dc.user.getUser(), PojoConverter.convertToPojo(context.abiStamm, new AbiStamm()), null) ) ;
			}
			else if( opecod.equals("IFOR") )
			{
				// Button Formel-Dialog
				context.getWindow().pushContext( new ContextBereichFormel() ) ;
			}
			else if( opecod.equals("SHAL") )
			{
				// alle entweder in die Liste schieben oder rausnehmen
				if( context.openLines.size() == context.formelCount )
					context.openLines.clear() ;		// einklappen
				else
				{
					// alle Bereiche mit Formel aufklappen
					context.openLines.clear() ;
					Map<String, DtaAbiBereich> map = dc.cacheManager.get( AbiBereichCache.class ).getAll( context.abiStamm.pKey ) ;
					// The count is reset here and rebuilt by initBereichFormelCount after the
					// loop, not inside the loop.
					context.formelCount = 0 ;
					for( DtaAbiBereich dtaAbiBereich : map.values() )
					{
						if( !dtaAbiBereich.data.formel.isContentEmpty() )
						{
							context.openLines.add( dtaAbiBereich ) ;
						}
					}
				}
				initBereichFormelCount( context ) ;
			}
			else if( opecod.equals("SHOW") )
			{
				// Zeile oeffnen / schliessen
				if( context.openLines.contains( currentDataItem ) )
					context.openLines.remove( currentDataItem ) ;
				else
					context.openLines.add( currentDataItem ) ;
				initBereichFormelCount( context ) ;
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextBereichFormel )
		// ========================================
		{
			ContextBereichFormel contextSichtbarFormel = (ContextBereichFormel) contextStack.peek() ;
			if( opecod.equals("CNCL") )
			{
				contextSichtbarFormel.getWindow().popContext() ;
			}
			else if( opecod.equals("UEBE") )
			{
				// A dummy free item of type switch and category formula is built from the entered
				// text, so the formula is checked against all defined free items before it is
				// applied.
				Map<String, FreeItem> fiMap = FidMethods.createFreeItems(dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), "", "", null) ; 
				DtaFreeItem dfi = new DtaFreeItem() ;
				dfi.data.datatyp.fromExternalString("Schalter") ;
				dfi.data.kategorie.fromExternalString("Formel") ;
				dfi.data.formel.fromExternalString( contextSichtbarFormel.formel.trim() ) ;
				FreeItem newFi = new FreeItem( dfi ) ;
				try
				{
					// formelcheck
					FormelParser.checkFormel( newFi, fiMap, null, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()) ) ;
					// nur ueberspielen
					contextSichtbarFormel.editItem.data.formel.fromExternalString( contextSichtbarFormel.formel.trim() ) ;
					// Sachplan mit der neuen Formel aktualisieren
					contextSichtbarFormel.getWindow().popContext() ;
					// After the pop, the context below is expected to be the area dialog that
					// opened this formula dialog; the cast fails if anything else is underneath.
					ContextBereich cb = (ContextBereich) contextSichtbarFormel.getWindow().peekContext() ;
					updateSachplan( "IFOR", cb ) ;
				}
				catch( FreeItemException fie )
				{
					B2Protocol.getInstance().error( fie ) ;
					contextSichtbarFormel.getWindow().setStatusText( fie.getMessage() ) ;
				}
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextRaumSelect )
		// ========================================
		{
			ContextRaumSelect context = (ContextRaumSelect) contextStack.peek() ;
			if( opecod.equals( "GO" ) ) 
			{
				context.selectedItem = (DtaRaumListe) currentDataItem ;
			}
			else if( opecod.equals( "SHOW" ) )
			{
				if( context.openLines.contains( getOpenLineKey( (DtaRaumListe)currentDataItem ) ) )
					context.openLines.remove( getOpenLineKey( (DtaRaumListe)currentDataItem ) ) ;
				else
					context.openLines.add( getOpenLineKey( (DtaRaumListe)currentDataItem ) ) ;
			}
			else if( opecod.equals( "SHAL" ) )
			{
				// The room list toggles between everything collapsed and every building and floor
				// group expanded. The groups to expand are found from the rooms cached for this
				// aisle.
				if( context.openLines.size() > 0 )
					context.openLines.clear() ;
				else
				{
					context.openLines.clear() ;
					boolean hideReady = context.hideReady.getContent().toString().equals("X") ;
					
					// Filterliste der zu lesenden Raum-Stati
					ArrayList<Integer> filterStatiList = new ArrayList<Integer>() ;
					// When finished rooms are hidden, the last room status is left out of the
					// filter, so statuses 0 to length-2 are loaded. For example, 4 statuses give
					// the filter [0,1,2].
					for( int i=0; i<(hideReady ? Const.raumStatus.length-1 : Const.raumStatus.length); i++ )
						filterStatiList.add( i ) ;
					Integer[] filter= filterStatiList.toArray(new Integer[]{}) ;
					Map<String, DtaRaumListe> mRaumListe = dc.cacheManager.get( RaumListeCache.class	) .getAll( KeyConverter.getRaumListeSKey( context.gang.pKey, 1, filter) ) ;
					
					for( DtaRaumListe dtaRaumListe : mRaumListe.values() )
					{
						// Entries with neither floor nor room are building rows themselves and
						// have no parent group to open.
						if( dtaRaumListe.pKey.etage.isContentEmpty() && dtaRaumListe.pKey.raum.isContentEmpty() )
							continue ;
						// Etage-only?
						if( dtaRaumListe.pKey.raum.isContentEmpty() )
						{
							// A floor-only entry opens its building group: same key with the floor
							// cleared.
							DtaRaumListe tmpValue = new DtaRaumListe() ;
							tmpValue.pKey.copyFrom( dtaRaumListe.pKey ) ;
							tmpValue.pKey.etage.fromExternalString( "" ) ;
							if( !context.openLines.contains( getOpenLineKey( tmpValue ) ) )
								context.openLines.add( getOpenLineKey( tmpValue ) ) ;
						}
						else 
						// Raum
						{
							// A room opens two groups: the building (floor and room cleared) and
							// the floor (room cleared). The same temporary record is reused by
							// copying the key again between the two steps.
							DtaRaumListe tmpValue = new DtaRaumListe() ;
							tmpValue.pKey.copyFrom( dtaRaumListe.pKey ) ;
							tmpValue.pKey.raum.fromExternalString( "" ) ;
							tmpValue.pKey.etage.fromExternalString( "" ) ;
							if( !context.openLines.contains( getOpenLineKey( tmpValue ) ) )
								context.openLines.add( getOpenLineKey( tmpValue ) ) ;
							tmpValue.pKey.copyFrom( dtaRaumListe.pKey ) ;
							tmpValue.pKey.raum.fromExternalString( "" ) ;
							if( !context.openLines.contains( getOpenLineKey( tmpValue ) ) )
								context.openLines.add( getOpenLineKey( tmpValue ) ) ;
						}
					}
				}
			}
			else if( opecod.equals( "ENTER" ) || opecod.equals( "GOGO" ) )
			{
				if( context.selectedItem == null )
					context.selectedItem = (DtaRaumListe) currentDataItem ;
				contextStack.push( new ContextAufnahme( dc ) ) ;
			}
			else if( opecod.equals( "EXIT" ) )
			{
				// Leaving the room list reloads the aisle selected below it from the server, so
				// its status reflects the counts just made.
				contextStack.pop() ;

				// DtaGang aus ContextStack holen, um den Status updaten zu können
				if( contextStack.peek() instanceof ContextGangSelect)
				{
					ContextGangSelect cgs = (ContextGangSelect) contextStack.peek();
					DtaGang dtaGang = cgs.selectedItem;
					if( dtaGang != null )
					{
						B3MessageGetRequest req = MessageFactory.newGetReq( MessageFactory.getGangReq ) ;
						B3MessageGetResponse resp = MessageFactory.newGetResp( MessageFactory.getGangResp ) ;
						req.pKey.copyFrom( dtaGang.pKey );
						if( dc.con.anfragen3( "GANGGET", "IANZ", req, resp ) == 0 )
							dtaGang.data.copyFrom( resp.data );
						else
							context.getWindow().setStatusText( dc.con.getMessage() ) ;
					}
				}
			}
			else if( opecod.equals( "REFR" ) )
			{
				// fertige Räume ausgeblendet -> Auswahl eines fertigen Raums aufheben
				if( context.selectedItem != null )
				{
					// When finished rooms are hidden, a selected room with status 3 (finished) is
					// cleared, so the selection never points at a row that is no longer shown.
					if( context.hideReady.getContent().equals("X") && context.selectedItem.data.status.getContent() == 3 )
						context.selectedItem = null ;
				}
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextAufnahme )
		// ========================================
		{
			ContextAufnahme context = (ContextAufnahme) contextStack.peek() ;

			if( opecod.equals( "GO" ) ) 
			{
				context.selectedItem = (DtaZaehlListe) currentDataItem ;
				if( context.selectedItem == null )
					resetAufnahmeDialog( context ) ;
				else
					selectZaehlSatz( context ) ;
				context.nummer.fromExternalString( "" ) ;
			}
			else if( opecod.equals( "CHMO" ) )
			{
				initNummer( context ) ;
				context.selectedItem = (DtaZaehlListe) currentDataItem ;
				if( context.selectedItem == null )
					resetAufnahmeDialog( context ) ;
				else
					selectZaehlSatz( context ) ;
			}
			else if( opecod.equals( "CHGT" ) )
			{
				// Reiterwechsel
				if( context.activePanelIdx != context.tabbedPanel.getSelectedIndex() )
				{
					context.activePanelIdx = context.tabbedPanel.getSelectedIndex() ;
					resetAufnahmeDialog( context ) ;
				}
			}
			else if( opecod.equals( "SUCH" ) )
			{
				// Suche nach Inventarnummer und/oder Fremdschlüssel; nicht gefunden -> unbekanntes Inventargut
				if( context.selectedItem != null )
					return( true ) ;
				
				if( context.inputMode.toString().trim().equals( "InvNr & FS" ) )
				{
                    try
                    {
                        // In combined mode the same scanned text fills both the foreign key and
                        // the inventory number. The number is only used when it fits the field's
                        // external length; otherwise, or when parsing fails, it is left empty and
                        // only the foreign key is searched.
                        context.editItem.data.fremdschluessel.fromExternalString( context.nummer.toExternalString() ) ;
                        if( context.nummer.toExternalString().trim().length() <= context.editItem.pKey.nummer.extLen() )
                            context.editItem.pKey.nummer.fromExternalString( context.nummer.toExternalString().trim() ) ;
                        else
                            context.editItem.pKey.nummer.fromExternalString( "" ) ;
                    } 
                    catch( Exception ex ) 
                    { 
                        context.editItem.pKey.nummer.fromExternalString( "" ) ;
                    }
					
					// wenn nichts eingegeben, dann Fehler
					if( context.editItem.pKey.nummer.isContentEmpty()  && context.editItem.data.fremdschluessel.isContentEmpty() )
					{
						context.getWindow().setStatusText( "Inventarnummer oder Fremdschlüssel erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;
					}
					IInvNumFormatter formatter = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					// A number with a dot is incomplete when the formatter can count up, so it is
					// dropped from the search rather than rejected; the same goes for invalid
					// numbers and numbers in the template range. The foreign key still searches.
					if( context.editItem.pKey.nummer.toString().indexOf( "." ) > -1  && formatter.canIncrement() )
						context.editItem.pKey.nummer.fromExternalString( "" ) ;	// no suche
					IInvNumFormatter formatter1 = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					if( !formatter1.isValidInvNr( context.editItem.pKey.nummer.toString() ) )
						context.editItem.pKey.nummer.fromExternalString( "" ) ;	// no suche
					else if( Methods.isInTemplateRange( context.editItem.pKey.nummer.toString() ) )
						context.editItem.pKey.nummer.fromExternalString( "" ) ;	// no suche
                    
				}
				else if( context.inputMode.toString().trim().equals( "InventarNr." ) )
				{
					// vollständige InvNr = ohne .
					 try
                     {
						context.editItem.pKey.nummer.fromExternalString( context.nummer.toExternalString() ) ;
					} 
                    catch( Exception e ) 
                    {
                        context.getWindow().setStatusText( e.getMessage() ) ;
                        context.nummer.setFAttribut( 'X' ) ;
                        return( true ) ;
                    }
					
					// wenn nichts da ist
					if( context.editItem.pKey.nummer.isContentEmpty() )
					{
						context.getWindow().setStatusText( "Inventarnummer erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;						
					}
					// wenn da, aber nix richtiges
					IInvNumFormatter formatter = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					// In number-only mode the same conditions are errors instead: an incomplete,
					// invalid or template-range number blinks the input field and stops the
					// search.
					if( context.editItem.pKey.nummer.toString().indexOf( "." ) > -1 && formatter.canIncrement() )
					{
						context.getWindow().setStatusText( "Vollständige Inventarnummer erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;						
					}
					// leere nummern treten hier garnicht auf.. das wurde oben aufgefangen
					IInvNumFormatter formatter1 = (IInvNumFormatter) context.editItem.pKey.nummer.getFormatter() ;
					if( !formatter1.isValidInvNr( context.editItem.pKey.nummer.toString() ) )
                    {
						context.getWindow().setStatusText( "Ungültige Inventarnummer." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;						
					}
					else if( Methods.isInTemplateRange( context.editItem.pKey.nummer.toString() ) )
                    {
                        context.getWindow().setStatusText( "Ungültige Inventarnummer." ) ;
                        context.nummer.setFAttribut( 'X' ) ;	// blink
                        return( true ) ;                        
                    }
				}
				else if( context.inputMode.toString().trim().equals( "Fremdschlüssel" ) )
				{
					context.editItem.data.fremdschluessel.copyFrom( context.nummer ) ;
					// wenn nichts da, dann nicht mit beenden
					if( context.editItem.data.fremdschluessel.isContentEmpty() )
					{
						context.getWindow().setStatusText( "Fremdschlüssel erforderlich." ) ;
						context.nummer.setFAttribut( 'X' ) ;	// blink
						return( true ) ;
					}
				}
				// select
	            context.dtaZaehlListeMap = getZaehlDatenProInventarnummerUndFremdschluessel( context.editItem ) ;
				// Several matches open a selection dialog, and the search stops until one is
				// picked.
				if( context.dtaZaehlListeMap.size() > 1 )
				{
					contextStack.push( new ContextInventarSelect() ) ;
					return( true ) ;
				}
				// Satz | null
				DtaZaehlListe dtaZaehl = null ;
				if( context.dtaZaehlListeMap.size()>0 )
				{
					dtaZaehl = (DtaZaehlListe) context.dtaZaehlListeMap.values().iterator().next() ;								
				}
				context.sperren = false ;
				boolean autoErfassung = context.autoErfassung.isTrue() ;
				
				// ist der Satz?
				if( dtaZaehl != null )
				{
					// Ist-Standort weicht vom aktuellen Standort ab?
					if( !context.standort.pKey.gebaeude.isContentEqual( dtaZaehl.data.istgebaeude ) ||
						!context.standort.pKey.etage.isContentEqual( dtaZaehl.data.istetage ) ||
						!context.standort.pKey.raum.isContentEqual( dtaZaehl.data.istraum )
					)
					{
						// bereits an einem anderen Standort erfasst -> sperren
						if( !dtaZaehl.data.istgebaeude.isContentEmpty() )
						{
							context.sperren = true ;
							StringBuffer sb = new StringBuffer() ;
							// Numbers beginning with a backslash are shown as "?" in the message;
							// any foreign key is appended after a slash.
							if( dtaZaehl.pKey.nummer.toString().startsWith("\\") )
								sb.append("?") ;
							else
								sb.append( dtaZaehl.pKey.nummer.toString().trim() ) ;
							if( !dtaZaehl.data.fremdschluessel.isContentEmpty() )
							{
								if( sb.length() > 0 )
									sb.append( "/" ) ;
								sb.append( dtaZaehl.data.fremdschluessel.toString().trim() ) ;
							}
							context.getWindow().setStatusText( "Inventar " + sb.toString() 
									+ " wurde bereits am Standort "
									+ dtaZaehl.data.istgebaeude.toString().trim()
									+ "-"
									+ dtaZaehl.data.istetage.toString().trim()
									+ "-"
									+ dtaZaehl.data.istraum.toString().trim()
									+ " erfasst." ) ;
							context.editItem.pKey.nummer.setFAttribut( 'X' ) ;
		                    return( true );
						}
						// noch nicht erfasst, aber Soll-Standort abweichend
						else
						{
							if( !dtaZaehl.data.sollgebaeude.isContentEqual( context.standort.pKey.gebaeude ) )
							{
								context.getWindow().setStatusText( "Inventargut befindet sich im falschen " + context.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + "." ) ;
								autoErfassung = false ;
							}
							else if( !dtaZaehl.data.solletage.isContentEqual( context.standort.pKey.etage ) )
							{
								context.getWindow().setStatusText( "Inventargut befindet sich auf der falschen " + context.dtaMandant.data.bezeichnungEtage.getContent().trim() + "." ) ;
								autoErfassung = false ;
							}
							else if( !dtaZaehl.data.sollraum.isContentEqual( context.standort.pKey.raum ) )
							{
								context.getWindow().setStatusText( "Inventargut befindet sich im falschen " + context.dtaMandant.data.bezeichnungRaum.getContent().trim() + "." ) ;
								autoErfassung = false ;
							}
						}
					}
					// Menge ungleich 1
					if( dtaZaehl.data.sollmenge.getContent().compareTo( new BigDecimal( "1" ) ) != 0 )
						autoErfassung = false ;	// erfordert Mengenauswahl -> entweder Liste oder Dialog
					// Items not counted yet are selected on the target tab (index 0); already
					// counted ones go to the actual tab (index 1) and are never captured
					// automatically.
					if( dtaZaehl.data.istgebaeude.isContentEmpty() )
					{
						context.selectedItem = (DtaZaehlListe) context.sollScrollPanel.setSelectedItem( dtaZaehl ) ;
						if( !autoErfassung )
							context.activePanelIdx = 0 ;
					}
					else
					{
						autoErfassung = false ;
						context.selectedItem = (DtaZaehlListe) context.istScrollPanel.setSelectedItem( dtaZaehl ) ;
						if( context.selectedItem != null )
							context.activePanelIdx = 1 ;
					}
					// Inhalt darstellen
					selectZaehlSatz( context ) ;
				}
				// unbekanntes Inventargut
				else
				{
					// Anzulegender Satz
					context.sperren = false ;
					// An item that is not found becomes a new record for this aisle. It has no
					// target location and a quantity of 0, and its actual location is the current
					// room. The bezeichnung text set here is the marker that the save branch
					// checks for.
					context.editItem.pKey.gangkey.copyFrom( context.gang.pKey ) ;
					context.editItem.data.bezeichnung.setContent( "unbekanntes Inventargut" ) ;
					context.editItem.data.sollgebaeude.setContent( "" ) ;
					context.editItem.data.solletage.setContent( "" ) ;
					context.editItem.data.sollraum.setContent( "" ) ;
					context.editItem.data.sollmenge.setContent( 0L ) ;
					context.editItem.data.istgebaeude.copyFrom( context.standort.pKey.gebaeude ) ;
					context.editItem.data.istetage.copyFrom( context.standort.pKey.etage ) ;
					context.editItem.data.istraum.copyFrom( context.standort.pKey.raum ) ;
					context.editItem.data.istmenge.setContent( 0L ) ;
					context.editItem.data.zeitstempel.setContent( "" ) ;
					context.editItem.data.userid.setContent( "" ) ;
					context.getWindow().setStatusText( "unbekanntes Inventargut" ) ;
					autoErfassung = false ;
					context.setFocusInitialized( false ) ;
					context.setFocusCandidateName( null ) ;
				}
				context.tabbedPanel.setSelectedIndex( context.activePanelIdx ) ;
				
				// automatisch erfassen und Dialog für die nächste Eingabe leeren
				if( autoErfassung )
				{
					try
					{
						// The automatic save and reset run only when none of the checks above
						// switched capture off. A failure is shown in the status line and leaves
						// the input in place.
						updateZaehlliste("IWRT", context) ;
						resetAufnahmeDialog( context ) ;
						context.nummer.fromExternalString("") ;
					}
					catch( RuntimeException re )
					{ 
						context.getWindow().setStatusText( re.getMessage() ) ;
						return( true ) ;

					}
				}
			}
			else if( opecod.equals("CLIC") )
			{
				// The room status choices act as radio buttons: the clicked one gets "X" and all
				// others a blank.
				for( int i=0; i<context.contextRaumExit.status.length; i++ )
				{
					if( context.contextRaumExit.status[i]== currentDataItem )
						context.contextRaumExit.status[i].setContent("X") ;
					else
						context.contextRaumExit.status[i].setContent(" ") ;
				}
			}
			else if( opecod.equals("IWRT") || opecod.equals("IDEL") )	// Satz speichern / löschen
			{
				// Sonderfall?
				if( opecod.equals("IWRT")
						&& context.editItem.data.bezeichnung.toString().trim().equals( "unbekanntes Inventargut" )
						&& !context.editItem.pKey.nummer.isContentEmpty() 
						&& !context.editItem.pKey.nummer.toString().startsWith("\\")
						&& !context.editItem.data.fremdschluessel.isContentEmpty() )
				{
					// ask welches
					Object[] options = {"InventarNr.", "Fremdschlüssel", "Abbrechen"};
						int rc = JOptionPane.showOptionDialog( context.getWindow().getDesktopPane(), 
								"Soll der Barcode als Inventarnummer oder als Fremdschlüssel verarbeitet werden?",
								"Barcode",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null, options, options[2]) ;
					if( rc==JOptionPane.YES_OPTION )
					{
						// InventarNr -> FS löschen
						context.editItem.data.fremdschluessel.fromExternalString( "" ) ;
					}
					else if( rc==JOptionPane.NO_OPTION )
					{
						// FS -> InventarNr rücksetzen
						context.editItem.pKey.nummer.fromExternalString("") ;
					}
					else
					{
						// vorgang abbrechen
						context.getWindow().setStatusText( "Vorgang abgebrochen." ) ;
						return( true ) ;
					}
				}
				updateZaehlliste( opecod, context ) ;
				resetAufnahmeDialog( context ) ;
				context.nummer.fromExternalString("") ;
			}
			else if( opecod.equals("ICAN") )			// Button Abbrechen
				resetAufnahmeDialog( context ) ;
			else if( opecod.equals("LEAV") )			// weg von hier
			{
				context.helpParameter = "EXIT" ;
				context.contextRaumExit = new ContextRaumExit( dc ) ;
				context.setFocusInitialized( false ) ;
				context.setFocusCandidateName( null ) ;
				context.contextRaumExit.dtaMandant = context.dtaMandant ;
				context.contextRaumExit.editItem = context.standort ;
				
				// preview Daten bereitstellen
				int n = zaehllisteCache.size( KeyConverter.getZaehlListeSKey( context.standort.pKey, "I" ) ) ;
				context.contextRaumExit.modified = n>0 ;
				for( int i=0; i<context.contextRaumExit.status.length; i++ )
					context.contextRaumExit.status[i].setContent( context.standort.data.status.getContent()==i ? "X" : " " ) ;
				if( n>0 )
					context.contextRaumExit.status[0].setContent(" ") ;
			}
			else if( opecod.equals("EXIT") )
			{
				// The first status marked "X" is taken. Without one the room cannot be left.
				boolean hasStatus = false ;
				for( int i=0; i<context.contextRaumExit.status.length; i++ )
				{
					if( context.contextRaumExit.status[i].getContent().equals("X") )
					{
						context.contextRaumExit.editItem.data.status.setContent(i) ;
						hasStatus = true ;
						break ;
					}
				}
				if( hasStatus )
				{
					// Status 3 finishes the room. If target records ("S") remain, the user
					// confirms first; No or closing the dialog keeps the room open.
					if( context.contextRaumExit.editItem.data.status.getContent()==3 )
					{
						// wenn S dann nachfragen
						DtaRaumListePKey pKey = context.standort.pKey ;
						Map<String, DtaZaehlListe> m = ( ( ZaehllisteCache) dc.cacheManager.get( ZaehllisteCache.class ) ).getAll( KeyConverter.getZaehlListeSKey( pKey, "S" ) ) ;
						if( m.size() > 0 )
						{
							// dann Nachfrage
							int result = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(), 
									"Es sind noch nicht alle Inventare gezählt.\n\n" + createQuestion( context.standort, context.dtaMandant ),
									createCaption( context.standort, context.dtaMandant ), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) ;
							if( result==JOptionPane.NO_OPTION || result==JOptionPane.CLOSED_OPTION )
								return( true ) ;
						}
					}
					// The room is left only when the room list update succeeds.
					if( updateRaumliste( "IUPD", context ) )
					{
						context.contextRaumExit = null ;
						contextStack.pop() ;
					}
				}
				else
				{
					context.getWindow().setStatusText( "Raum-Status muss ausgewählt werden." ) ;
				}
			}
			else if( opecod.equals("CANCL") )
			{
				context.setFocusInitialized( false ) ;
				context.setFocusCandidateName( null ) ;
				context.contextRaumExit = null ;
			}
			else if( opecod.equals("INEU") )
			{
                try
                {
					context.editItem.pKey.nummer.fromExternalString( context.nummer.toExternalString() ) ;
				} 
                catch( Exception e ) 
                {
                    context.getWindow().setStatusText( e.getMessage() ) ;
                    context.nummer.setFAttribut( 'X' ) ;
                    return( true ) ;
				}
								
				// ohne Nummer nur, wenn der Gang einen Nummernbereich hat
				if( context.editItem.pKey.nummer.isContentEmpty() && context.gang.data.numvon.isContentEmpty() )
				{
					context.nummer.setFAttribut( 'X' ) ;
					context.getWindow().setStatusText( "Inventarnummer erforderlich." ) ;
					return( true ) ;
				}
				ContextInv contextInv = new ContextInv( dc ) ;
				contextStack.push( contextInv ) ;
			}
			else if( opecod.equals("IANZ") )
			{
				ContextInv contextInv = new ContextInv( dc ) ;
				contextStack.push( contextInv ) ;
			}
			else if( opecod.equals("FOTO") )
			{
				ContextFotoShow contextFotoShow = new ContextFotoShow() ;
				contextStack.push( contextFotoShow ) ;
			}
			else if( opecod.equals("BEME") )
			{
				updateZaehlliste( opecod, context ) ;
			}
			else
				return( false ) ;
		}
		// ========================================
		else if( contextStack.peek() instanceof ContextInventarSelect )
		// ========================================
		{
			ContextInventarSelect context = (ContextInventarSelect) contextStack.peek() ;
			// The selection dialog is shared. What a confirm does depends on the context under it:
			// under capture it just closes, under post-processing it opens the item.
			B2DialogContext prevContext = context.controller.getWindow( context ).getPreviousContext( context ) ;
			if( prevContext instanceof ContextAufnahme )
			{		
				if( opecod.equals("UEBE") )
				{
					context.getWindow().popContext() ;
				}
				else if( opecod.equals("CNCL") )
				{
					context.getWindow().popContext() ;
				}
				else
					return( false ) ;
			}
			else if( prevContext instanceof ContextNach )
			{		
				if( opecod.equals("UEBE") )
				{
					ContextInv contextInv = new ContextInv( dc ) ;
					contextStack.push( contextInv ) ;
				}
				else if( opecod.equals("CNCL") )
				{
					contextStack.pop() ;
				}
				else
					return( false ) ;
			}
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextNachQry )
		// =========================================
		{
			ContextNachQry context = (ContextNachQry) contextStack.peek() ;
			if( opecod.equals("GOGO") || opecod.equals( "IANZ" ) )
			{
				ContextNach contextNach = new ContextNach( dc ) ;
				contextNach.abiStamm = context.abiStamm ;
				// With a clicked row that row becomes the selection; otherwise the earlier
				// selection is used.
				if( currentDataItem!= null )
					context.selectedItem = (DtaErgListeSKey01) currentDataItem;
				contextNach.editItem = context.selectedItem ;
				contextNach.changed = false ;
				contextNach.resultMap = getErgListe( dc.con, contextNach.editItem ) ;
				contextNach.mode = context.abiStamm.data.status.getContent() == 4 ? 3 : 2 ;
				contextStack.push( contextNach ) ;
			}
			else if( opecod.equals("GO") )
			{
				context.selectedItem = (DtaErgListeSKey01) currentDataItem ;
			}
			else if( opecod.equals("DRUC") )
			{
				context.getWindow().pushContext( new ContextDruckAuswahlNachbearbeitung() ) ;
			}
			else if( opecod.equals( "EXINV" ) )
			{
				// Export der ignorierten Neuerfassungen
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList( "InventarIgnoredNew", "Export" ) ;
				ContextFilterQry contextFilterSelect = new ContextFilterQry( dc ) ;
				contextFilterSelect.manHH.copyFrom( dc.user.getManHH() ) ;
				contextFilterSelect.workMode = "Export" ;
				contextFilterSelect.filterList = filterList ;
				contextFilterSelect.params = context.abiStamm.pKey ;
				contextStack.push( contextFilterSelect ) ;
			}
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextNach )
		// =========================================
		{
			ContextNach context = (ContextNach) contextStack.peek() ;
			if( opecod.equals( "SHOD" ) )
			{
				if( context.openDetails.contains( currentDataItem ) )
					context.openDetails.remove( currentDataItem ) ;
				else
					context.openDetails.add( (DtaErgListe) currentDataItem ) ;
			}
			else if( opecod.equals( "SHOW" ) )
			{
				DtaErgListe dta = (DtaErgListe) currentDataItem ;
				if( context.openLines.contains( dta.pKey.nummer.getContent() ) )
					context.openLines.remove( dta.pKey.nummer.getContent() ) ;
				else
					context.openLines.add( dta.pKey.nummer.getContent() ) ;
			}
			else if( opecod.equals( "SHAL" ) )
			{
				// alle entweder in die Liste schieben oder rausnehmen
				if( context.editItem.fertig.getContent() == context.openLines.size() )
					context.openLines.clear() ;		// einklappen
				else
				{
					// alle fertigen Inventare aufklappen
					context.openLines.clear() ;
					for( DtaErgListe dta : context.resultMap.values() )
					{
						if( dta.pKey.gangnr.toString().equals("999") && dta.data.chkfertig.getContent().equals("X") )
							context.openLines.add( dta.pKey.nummer.getContent() ) ;
					}
				}
			}
			else if( opecod.equals( "CHKX" ) )	// nachbearb. : Auswahl
			{
				DtaErgListe clickedDta = (DtaErgListe) currentDataItem ;
				// A checkbox is set if it was empty, but never cleared here; processAuswahl
				// handles the rest.
				if( clickedDta.data.chkauswahl.isContentEmpty() )
					clickedDta.data.chkauswahl.setContent( "X" ) ;
				processAuswahl( context, clickedDta ) ;
			}
			else if( opecod.equals( "CHKF" ) )	// nachbearb. : Ready
				processFertig( context, (DtaErgListe) currentDataItem ) ;
			else if( opecod.equals( "TAKE" ) )
			{
				context.selectedItem = (DtaErgListe) currentDataItem ;
				B3MessagePutRequest req = MessageFactory.newPutReq( MessageFactory.putElstReq ) ;
				B3MessagePutResponse resp = MessageFactory.newPutResp( MessageFactory.putElstResp ) ;
				// The chosen row is sent to the server first. Local rows change only when the
				// server returns 0, otherwise the server message is thrown.
				req.getPKeyZeile( 0 ).copyFrom( context.selectedItem.pKey ) ;
				req.getDataZeile( 0 ).copyFrom( context.selectedItem.data ) ;
				if( dc.con.anfragen3( "ELSTPUT", "TAKE", req, resp ) == 0 )
				{
					// alle Zeilen der Inventarnummer zurücksetzen
					for( String key : context.resultMap.keySet() )
					{
						// Keys of the result map begin with the inventory number, so this resets
						// every row of the same item. New-entry rows (999) also lose their
						// location and quantity, and aisle rows between 000 and 999 with no
						// foreign key take the chosen one.
						if( key.startsWith( context.selectedItem.pKey.nummer.getContent() ) )
						{
							DtaErgListe dta = context.resultMap.get( key ) ;
									dta.data.chkauswahl.setContent( " " ) ;
									dta.data.chkfertig.setContent( " " ) ;
									dta.data.chkignore.setContent( " " ) ;
									if( dta.pKey.gangnr.toString().compareTo("999")==0 )
									{
										dta.data.gebaeude.setContent( "" ) ;
										dta.data.etage.setContent( "" ) ;
										dta.data.raum.setContent( "" ) ;
										dta.data.menge.setContent( 0L ) ;
										dta.data.userid.setContent( "" ) ;
										dta.data.zeitstempel.setContent( "" ) ;
									}
									// Fremdschlüssel in die Gangzeilen übernehmen
									if( dta.pKey.gangnr.toString().compareTo("000")>0 && dta.pKey.gangnr.toString().compareTo("999")<0 && dta.data.fremdschluessel.isContentEmpty() )
										dta.data.fremdschluessel.copyFrom( context.selectedItem.data.fremdschluessel ) ;
						}
					}
					// The cached entry, keyed by budget plus number, is removed so it is read
					// again; the foreign key map is then rebuilt from the changed rows.
					context.abinummerCache.remove( context.selectedItem.pKey.abikey.manHH.haushalt.toString() + context.selectedItem.pKey.nummer.toString() ) ;
					initFremdschluesselMap( context ) ;
				}
				else
				{
					throw new Exception( dc.con.getMessage() ) ;
				}
			}
			else if( opecod.equals( "SHOI" ) || opecod.equals( "IANZ" ) )
			{
				context.selectedItem = (DtaErgListe) currentDataItem ;
				ContextInv contextInv = new ContextInv( dc ) ;
				contextStack.push( contextInv ) ;
			}
			else if( opecod.equals( "AUFE" ) )	// Auto Fertig
			{
				contextStack.push( new ContextAutoFertig() ) ;
			}
			else if( opecod.equals( "EXINV" ) )
			{
				// Export der ignorierten Neuerfassungen
				ArrayList<DtaFilter> filterList = FilterCtrl.getFilterList( "InventarIgnoredNew", "Export" ) ;
				ContextFilterQry contextFilterSelect = new ContextFilterQry( dc ) ;
				contextFilterSelect.manHH.copyFrom( dc.user.getManHH() ) ;
				contextFilterSelect.workMode = "Export" ;
				contextFilterSelect.filterList = filterList ;
				contextFilterSelect.params = context.abiStamm.pKey ;
				contextStack.push( contextFilterSelect ) ;
			}
			else if( opecod.equals( "SHDF" ) )
			{
				context.selectedItem = (DtaErgListe) currentDataItem ;
				contextStack.push( new ContextInventarSelect() ) ;
			}
			else if( opecod.equals( "NBEM" ) )	// Sonstige Bemerkung
			{
				context.selectedItem = (DtaErgListe) currentDataItem ;
				context.getWindow().pushContext( new ContextSonstigeBemerkung() ) ;
			}
			else if( opecod.equals( "SAVE" ) )
			{
				if( updateErgebnisListe( context ) )
				{
					initShowExpIgnNeu( context ) ;
					context.changed = false ;
				}
			}
			// --------------------------------------------- 
			else if( opecod.equals( "DRUC" ) )		// Drucken
			// ---------------------------------------------
			{
            	// Printing reads saved data, so unsaved changes must be stored first. If the user
            	// declines or saving fails, changed stays true and nothing is printed.
            	if( context.changed )
            	{
					// geänderte Daten müssen vor dem Druck gespeichert sein
					int result = JOptionPane.showConfirmDialog( context.getWindow().getDesktopPane(), 
							"Die geänderten Daten müssen vor dem Druck der Ergebnisliste gespeichert werden.\n\nSollen die Änderungen jetzt gespeichert werden?",
							"Daten speichern?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) ;
					// OK_OPTION and YES_OPTION have the same value, so this is the Yes answer.
					if( result == JOptionPane.OK_OPTION )
					{
						if( updateErgebnisListe( context ) )
							context.changed = false ;
					}
            	}
            	if( !context.changed )
            	{
            		// keine Änderungen mehr vorhanden
            		context.getWindow().pushContext( new ContextDruckAuswahlNachbearbeitung() ) ;
            	}
			}
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextDruckAuswahlNachbearbeitung )
		// =========================================
		{
			ContextDruckAuswahlNachbearbeitung context = (ContextDruckAuswahlNachbearbeitung) contextStack.peek() ;
			if( opecod.equals( "DRU" ) )
			{
				// The result list is printed in a progress bar. The print dialog closes afterwards
				// even when printing failed; the error is shown in the status line.
				B2ProgressBar pbar = new B2ProgressBar( "Ergebnisliste Inventur "+context.abiStamm.pKey.abinummer.toString(), CtrlAbi.class, "druckeErgebnisliste", new Object[]{ context.ergebnisHeadMap, context.abiStamm, context.selectedItem, context.kurz, context.filter, context.mitAenderungen, serviceProvider } ) ;
				pbar.start() ;
				if( pbar.getLastException() != null )
					context.getWindow().setStatusText( pbar.getLastException().getMessage() ) ;
				context.getWindow().popContext() ;
			}
		}
		else if( contextStack.peek() instanceof ContextSonstigeBemerkung )
		// =========================================
		{
			ContextSonstigeBemerkung contextSonstigeBemerkung = (ContextSonstigeBemerkung) contextStack.peek() ;
			if( opecod.equals( "UEBE" ) )
			{
				contextSonstigeBemerkung.editItem.data.nachbemerkung.fromExternalString( contextSonstigeBemerkung.sonstigeBemerkung ) ;
				contextSonstigeBemerkung.getWindow().popContext() ;
			}
			else if( opecod.equals( "CNCL" ) )
				contextSonstigeBemerkung.getWindow().popContext() ;
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextAutoFertig )
		// =========================================
		{
			ContextAutoFertig contextAutoFertig = (ContextAutoFertig) contextStack.peek() ;
			if( opecod.equals( "CNCL" ) )
				contextAutoFertig.getWindow().popContext() ;
			else if( opecod.equals( "AUFE" ) )
				contextAutoFertig.getWindow().popContext() ;
			else
				return( false ) ;
		}
		// =========================================
		else if( contextStack.peek() instanceof ContextAbiStatistik )
		// =========================================
		{
			ContextAbiStatistik contextAbiStatistik = (ContextAbiStatistik) contextStack.peek() ;
			// Only "GANG" is handled here; it loads the statistics for this dialog.
			if( opecod.equals("GANG") )
			{
				getStatistik( contextAbiStatistik ) ;
			}
			else
				return( false ) ;
		}
		else
			return( false ) ;

		return( true ) ;
	}

}
