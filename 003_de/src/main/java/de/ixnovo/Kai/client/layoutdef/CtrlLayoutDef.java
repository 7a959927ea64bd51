/*
 * Runs the dialog for defining print layouts of the inventory list, where a query context lists
 * layouts and a nested edit context edits one of them. handleContext dispatches each operation
 * code to whichever context is on top of the stack. It pushes an edit context for a new or opened
 * layout and pops it after a successful write, update or delete. Each layout stores up to eight
 * levels as print-factory class names; the constructor reflects once over the configured factories
 * to build the maps that initDialog, update and the choice-list methods use to translate between
 * sort criteria, variant names and class names.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.LayoutCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.inventar.ContextInvQry;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.factories.PEFactory;
import de.ixnovo.Kai.print.layouts.LayoutInvListe;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.javaPrint.output.Preview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlLayoutDef extends SubCtrl {

	/**
	 * Spring injects this field after the constructor has run, so only the handler methods may use
	 * it, never initPEFactories.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	/**
	 * Maps each sort criterion to its variants, and each variant (layout name) to the factory
	 * class name that produces it. update uses it to turn the chosen criterion and variant back
	 * into the class name stored in a level.
	 */
	private TreeMap<String, Map<String, String>> peFactoryTree;
	/**
	 * Maps the first five characters of a group code to the first sort criterion registered with
	 * that prefix. getSortCriteria uses it to find the head criterion of a cluster.
	 */
	private TreeMap<String, String> peGruppenSort;
	/**
	 * Maps each sort criterion to the padded group code of the first factory that registered it.
	 * Criteria missing here are treated by initDialog as no longer editable.
	 */
	private TreeMap<String, String> peSortGruppen;

	/**
	 * The maps are built here, once per controller instance, so getSortCriteria and getLayoutNames
	 * work before any context is initialised.
	 */
	public CtrlLayoutDef() {
		super( ContextLayoutDef.class, ContextLayoutDefQry.class );
		initPEFactories();
	}

	@Override
	public void onInitContext( B2Action action, B2DialogContext newContext ) throws Throwable {
		// Seeds a new query context from the inventory query that opened it: the user, the admin
		// flag, the mandant and the search settings. The where clause is copied only for a
		// non-batch query, so a batch query leaves it at its default.
		if ( newContext instanceof ContextLayoutDefQry ) {
			ContextLayoutDefQry context = ( ContextLayoutDefQry ) newContext;
			if ( action.getContext() instanceof ContextInvQry ) {
				ContextInvQry contextInvQry = ( ContextInvQry ) action.getContext();
				context.user = contextInvQry.user;
				context.isGlobalAdmin = serviceProvider.getBerechtigungsService().isGlobalAdmin( context.user );
				context.mandant = serviceProvider.getMandantenService().getMandant( context.user, contextInvQry.dtaMandant.pKey.getMandant() );
				context.manHH.copyFrom( dc.user.getManHH() );
				context.suchArt.copyFrom( contextInvQry.suchArt );
				context.zuordnung.copyFrom( contextInvQry.zuordnung );
				context.contextSelect = contextInvQry.contextSelect;
				context.isStapel = contextInvQry.isStapel;
				if (!contextInvQry.isStapel ) {
					context.whereKlausel = contextInvQry.invSKey01.whereKlausel.toString().trim();
				}
			}
		} else if ( newContext instanceof ContextLayoutDef ) {
		}
	}

	@Override
	public boolean handleContext( String opecod, B2DataItem currentDataItem, Stack< B2DialogContext > contextStack ) throws ServiceException {
		// Returns true when the operation code was handled and false to let the caller treat it.
		// Unknown codes and other context types fall through to false.
		if ( contextStack.peek() instanceof ContextLayoutDefQry ) {
			ContextLayoutDefQry contextLayoutDefQry = ( ContextLayoutDefQry ) contextStack.peek();
			if ( opecod.equals( "GO" ) ) {
				// Layout auswählen
				contextLayoutDefQry.selectedItem = ( DtaLayoutDef ) currentDataItem;
			} else if ( opecod.equals( "INEU" ) ) {
				// neues Layout anlegen
				ContextLayoutDef contextLayoutDef = new ContextLayoutDef(dc);
				// Mode 1 marks a new layout; the open branch uses 3 and IAEN switches to 2.
				contextLayoutDef.mode = 1;
				contextLayoutDef.manHH.copyFrom( dc.user.getManHH() );
				contextLayoutDef.freeItemsDef = collectFreeItemsDef( dc.user.getManHH() );
				contextLayoutDef.alHiddenFids = new ArrayList<>();
				for ( int i = 0; i < contextLayoutDef.alHiddenFids.size(); i++ ) {
					contextLayoutDef.freeItemsDef.remove( contextLayoutDef.alHiddenFids.get( i ) );
				}
				contextLayoutDef.editItem = new DtaLayoutDef();
				contextLayoutDef.editItem.pKey.userid.copyFrom( dc.user.getDtaUser().pKey.userid );
				contextLayoutDef.editItem.pKey.manHH.copyFrom( dc.user.getManHH() );
				// bereitstellen der Userliste.
				contextLayoutDef.userList = new TreeMap<>();
				// userList is keyed by user id. Users with an empty mandant are shown only to a
				// global admin, and the querying user is put in last, so that user is always
				// present and replaces any entry with the same id.
				for ( User u : serviceProvider.getUserService().getAllPermittedUserPerMandant( contextLayoutDefQry.user, dc.user.getMandant(), 1) ) {
					if ( contextLayoutDefQry.isGlobalAdmin || !u.getMandant().isEmpty() ) {
						// zuerst den globalen Admin nicht aufnehmen.
						contextLayoutDef.userList.put( u.getUserid(), u );
					}
				}
				// danach einfügen.
				contextLayoutDef.userList.put( contextLayoutDefQry.user.getUserid(), contextLayoutDefQry.user );

				// wenn die Einfügung aus der Liste heraus passiert, sind die Felder des selektierten
				// Items zu übernehmen.
				if ( contextLayoutDefQry.selectedItem != null ) {
					// When a row is selected, the new layout copies its data but keeps the key
					// built above for the current user. editItem is briefly replaced by a full
					// copy of the selection so that initDialog fills criteria, variants, page
					// breaks and field lists from it, and then the new item is put back.
					contextLayoutDef.editItem.data.copyFrom( contextLayoutDefQry.selectedItem.data );
					DtaLayoutDef newItem = contextLayoutDef.editItem;
					contextLayoutDef.editItem = new DtaLayoutDef();
					contextLayoutDef.editItem.copyFrom( contextLayoutDefQry.selectedItem );
					if ( !initDialog( contextLayoutDef ) ) {
						// initDialog sets editItem to null only after it deleted the outdated
						// layout, so the stale selection is dropped. In every false case no edit
						// context is pushed.
						if ( contextLayoutDef.editItem == null )
							contextLayoutDefQry.selectedItem = null;
						return true;
					}
					contextLayoutDef.editItem = newItem;
				} else {
					// The defaults for a blank layout put "Seite" on the first level and "Detail"
					// on the last level, with the page break on level 0 and every history field
					// preselected. allFieldsToHist needs freeItemsDef and alHiddenFids, which are
					// both set above.
					contextLayoutDef.sortCriterium[ 0 ].setContent( "Seite" );
					contextLayoutDef.sortCriterium[ 7 ].setContent( "Detail" );
					contextLayoutDef.umbruch[ 0 ].setTrue();
					contextLayoutDef.kannBearbeiten = true;
					contextLayoutDef.kannBesitzerAendern = dc.user.granted( UserSession.MANDANT, UserSession.ADMIN );
					allFieldsToHist( contextLayoutDef );
				}
				// editUser holds the owner chosen in the dialog. handleContext copies it back into
				// the key before every edit-context operation.
				contextLayoutDef.editUser = new B2DataElementKeyItem( 50 );
				contextLayoutDef.editUser.copyFrom( contextLayoutDef.editItem.pKey.userid );
				contextStack.push( contextLayoutDef );
			} else if ( opecod.equals( "IANZ" ) || opecod.equals( "GOGO" ) ) {
				// bearbeiten des selektierten Layouts
				ContextLayoutDef contextLayoutDef = new ContextLayoutDef(dc);
				// Mode 3 opens an existing layout. If nothing was selected, the current row
				// becomes the selection before it is copied.
				contextLayoutDef.mode = 3;
				contextLayoutDef.manHH.copyFrom( dc.user.getManHH() );
				contextLayoutDef.freeItemsDef = collectFreeItemsDef( dc.user.getManHH() );
				contextLayoutDef.alHiddenFids = new ArrayList<>();
				for ( int i = 0; i < contextLayoutDef.alHiddenFids.size(); i++ ) {
					contextLayoutDef.freeItemsDef.remove( contextLayoutDef.alHiddenFids.get( i ) );
				}
				// ist nichts selektiert, wird das aktuelle Item verwendet.
				if ( contextLayoutDefQry.selectedItem == null ) {
					contextLayoutDefQry.selectedItem = ( DtaLayoutDef ) currentDataItem;
				}
				contextLayoutDef.editItem = new DtaLayoutDef();
				contextLayoutDef.editItem.copyFrom( contextLayoutDefQry.selectedItem );
				contextLayoutDef.editUser = new B2DataElementKeyItem( 50 );
				contextLayoutDef.editUser.copyFrom( contextLayoutDef.editItem.pKey.userid );

				// origItem keeps the key as loaded, so that update can tell whether the owner was
				// changed.
				contextLayoutDef.origItem = new DtaLayoutDef();
				contextLayoutDef.origItem.copyFrom( contextLayoutDef.editItem );

				if ( !initDialog( contextLayoutDef ) ) {
					if ( contextLayoutDef.editItem == null )
						contextLayoutDefQry.selectedItem = null;
					return true;
				}

				// layoutOwner stays null when the owner is not among the permitted users, and is
				// then treated as not being a global admin.
				User layoutOwner = null;
				// bereitstellen der Userliste.
				contextLayoutDef.userList = new TreeMap<>();
				for ( User u : serviceProvider.getUserService().getAllPermittedUserPerMandant( contextLayoutDefQry.user, dc.user.getMandant(), 1 ) ) {
					if ( u.getUserid().equals( contextLayoutDef.editItem.pKey.userid.toString().trim() ) )
						layoutOwner = u;
					if ( contextLayoutDefQry.isGlobalAdmin || !u.getMandant().isEmpty() ) {
						contextLayoutDef.userList.put( u.getUserid(), u );
					}
				}
				contextLayoutDef.userList.put( contextLayoutDefQry.user.getUserid(), contextLayoutDefQry.user );


				boolean layoutOwnerIsGlobalAdmin = layoutOwner != null && serviceProvider.getBerechtigungsService().isGlobalAdmin( layoutOwner );
				// das Bearbeiten ist nur dann erlaubt, wenn die aktuelle Installation dem gleichen Mandanten gehört wie das
				// Layout
				// und entweder das Layout dem aktuellen User gehört oder (ein Administrator ist und
				// der Layoutbesitzer kein globaler Administrator) oder ein globaler Administrator ist.
				contextLayoutDef.kannBearbeiten = contextLayoutDef.editItem.pKey.manHH.isContentEqual( dc.user.getManHH() ) &&
						( contextLayoutDef.editItem.pKey.userid.isContentEqual( dc.user.getID() ) ||
								( dc.user.granted( UserSession.MANDANT, UserSession.ADMIN ) && ( !layoutOwnerIsGlobalAdmin ) ) ||
								( contextLayoutDefQry.isGlobalAdmin )
						);
				// nur wenn das Layout auf dem eigenen Mandanten basiert bzw der Benutzer global admin ist,
				// kann der User geändert werden.
				contextLayoutDef.kannBesitzerAendern = contextLayoutDef.editItem.pKey.manHH.isContentEqual( dc.user.getManHH() ) &&
						( ( dc.user.granted( UserSession.MANDANT, UserSession.ADMIN ) && ( !layoutOwnerIsGlobalAdmin ) ) ||
								( contextLayoutDefQry.isGlobalAdmin )
						);
				contextStack.push( contextLayoutDef );
			} else if ( opecod.equals( "IDRU" ) ) {
				// Inventarliste mit dem selektierten Layout drucken
				List<PEFactory> vPeFact = new ArrayList<>();
				// Each non-blank level of the selected layout is loaded as a factory by
				// reflection. A level that fails to load is logged and skipped, so the list can
				// hold fewer than eight factories.
				for ( int i = 0; i < 8; i++ ) {
					try {
						String className = contextLayoutDefQry.selectedItem.data.level[ i ].toString().trim();
						if ( !className.equals( "" ) ) {
							Class< ? > cl = Class.forName( "de.ixnovo.Kai.print.factories." + className );
							PEFactory peFactory = ( PEFactory ) cl.getDeclaredConstructor().newInstance();
							vPeFact.add( peFactory );
						}
					} catch ( Exception e ) {
						B2Protocol.getInstance().error( e );
					}
				}
				// The progress bar calls the static printInvListe with these parameters; their
				// order must match the casts there: the context, the factory list, then the
				// formatter. Status text shows the result first, then an error, then a
				// cancellation.
				B2ProgressBar pbar = new B2ProgressBar( "Drucken", CtrlLayoutDef.class, "printInvListe",
						new Object[] { contextLayoutDefQry, vPeFact, InvNumFormatterFactory.getInstance().getFormatter() } );
				pbar.start();
				if ( pbar.getResult() != null ) {
					contextLayoutDefQry.getWindow().setStatusText( ( String ) pbar.getResult() );
				} else if ( pbar.getLastException() != null ) {
					contextLayoutDefQry.getWindow().setStatusText( pbar.getLastException().getMessage() );
				} else if ( pbar.isCancelled() ) {
					contextLayoutDefQry.getWindow().setStatusText( "Vorgang abgebrochen." );
				}
			} else if ( opecod.equals( "ENDE" ) ) {
				contextLayoutDefQry.getWindow().setStatusText( "Inventarliste gedruckt." );
			} else if ( opecod.equals( "CANCL" ) ) {
				contextLayoutDefQry.getWindow().setStatusText( "Druckvorgang abgebrochen." );
			} else {
				return false;
			}
		} else if ( contextStack.peek() instanceof ContextLayoutDef ) {
			ContextLayoutDef cld = (ContextLayoutDef) contextStack.peek();
			// Runs before every edit-context operation, so the key always carries the owner shown
			// in the dialog before update reads it.
			cld.editItem.pKey.userid.copyFrom( cld.editUser );
			if ( ( opecod.equals( "MNEU" ) ) ) {
				// keine Aktion
			} else if ( ( opecod.equals( "SORT" ) ) ) {
				// Sortierung des Layouts geändert
				for ( int i = 1; i < cld.sortCriterium.length - 2; i++ ) {
					if ( !cld.sortCriterium[ i ].toString().trim().equals( cld.sortCritOld[ i ].toString().trim() ) ) {
						cld.sortCriterium[ i + 1 ].setContent( "" );
					}
				}
				// Kriterien hinter einem leeren Kriterium leeren.
				for ( int i = 1; i < cld.sortCriterium.length - 1; i++ ) {
					// Running forward, this cascades: once a criterion is empty, every following
					// one up to length-2 is cleared too.
					if ( cld.sortCriterium[ i - 1 ].isContentEmpty() ) {
						cld.sortCriterium[ i ].setContent( "" );
					}
				}
				// liegt der Umbruch auf einem leeren Sortierkriterium,
				// den Umbruch auf das davorliegende schieben.
				for ( int i = cld.sortCriterium.length - 1; i > 0; i-- ) {
					if ( cld.sortCriterium[ i ].isContentEmpty() && cld.editItem.data.pageBreakLevel.getContent() == i ) {
						cld.umbruch[ i ].setContent( false );
						cld.umbruch[ i - 1 ].setContent( true );
						cld.editItem.data.pageBreakLevel.setContent( i - 1 );
					}
				}
			} else if ( ( opecod.equals( "IAEN" ) ) ) {
				// in den Änderungsmodus wechseln.
				cld.mode = 2;
			} else if ( ( opecod.equals( "ALL1" ) ) ) {
				// Alle Freifelder an- bzw. abwählen.
				if ( cld.freeitems.trim().length() > 2 ) {
					cld.freeitems = "";
				} else {
					cld.freeitems = "";
					for ( String s : cld.freeItemsDef.keySet() ) {
						String fiName = s.trim() + ";";
						if ( cld.freeitems.length() + fiName.length() <= 765 ) {
							cld.freeitems = cld.freeitems + fiName;
						}
					}
				}
			} else if ( ( opecod.equals( "ALL2" ) ) ) {
				// Alle Historienfelder an- bzw. abwählen.
				if ( cld.hisFelder.trim().length() > 2 ) {
					cld.hisFelder = "";
				} else {
					allFieldsToHist(cld);
				}
			} else if ( ( opecod.equals( "CLIF" ) ) ) {
				// Historienfeld anhaken.
				String fiList = ";" + cld.hisFelder.trim();
				String fiName = "";
				// A free item is stored with a '#' prefix. Any other row is a string item whose
				// text before the first ';' is the field name.
				if ( currentDataItem instanceof DtaFreeItem ) {
					fiName = ";#" + ( ( DtaFreeItem ) currentDataItem ).pKey.name.toString().trim() + ";";
				} else {
					String[] b2s = ( ( B2DataElementStringItem ) currentDataItem ).toString().split( ";", -1 );
					fiName = ";" + b2s[ 0 ] + ";";
				}
				int idx = fiList.indexOf( fiName );
				if ( idx == -1 ) {
					fiList = fiList + fiName.substring( 1 );
					// The stored string is later split into three parts of 255 characters each.
					// With the leading helper ";" the limit is 766, which is 765 + 1.
					if ( fiList.length() > 766 )
						cld.getWindow().setStatusText( "Maximale Anzahl Hitorienfelder erreicht." );
					else
						cld.hisFelder = fiList.substring( 1 );
				} else {
					// Removal keeps one separator in place of the match. For example, ";AB;B;C;"
					// without ";B;" at index 3 becomes ";AB" + ";" + "C;", which is stored as
					// "AB;C;".
					fiList = fiList.substring( 0, idx ) + ";" + fiList.substring( idx + fiName.length() );
					cld.hisFelder = fiList.substring( 1 );
				}
			} else if ( ( opecod.equals( "CLIC" ) ) ) {
				// CheckListe, Freifeld anhaken.
				String fiList = ";" + cld.freeitems.trim();
				// Same toggle as CLIF, but for the free-item list and without a prefix; the
				// clicked row must be a free item.
				String fiName = ";" + ( ( DtaFreeItem ) currentDataItem ).pKey.name.toString().trim() + ";";
				int idx = fiList.indexOf( fiName );
				if ( idx == -1 ) {
					fiList = fiList + fiName.substring( 1 );
					if ( fiList.length() > 766 )
						cld.getWindow().setStatusText( "Maximale Anzahl Freifelder erreicht." );
					else
						cld.freeitems = fiList.substring( 1 );
				} else {
					fiList = fiList.substring( 0, idx ) + ";" + fiList.substring( idx + fiName.length() );
					cld.freeitems = fiList.substring( 1 );
				}
			} else if ( ( opecod.equals( "IWRT" ) ) || ( opecod.equals( "IUPD" ) ) || ( opecod.equals( "IDEL" ) ) ) {
				// Schreiben / Updaten oder löschen des Layouts.
				if ( update( opecod, cld ) ) {
					// The edit context is popped only on success; after a failed check it stays
					// open with the message in the status line.
					contextStack.pop();
					// wenn gelöscht wurde, ist die Auswahl nicht mehr gültig.
					if ( opecod.equals( "IDEL" ) && ( contextStack.peek() instanceof ContextLayoutDefQry ) ) {
						// Auswahlelement muss zurückgesetzt werden.
						( ( ContextLayoutDefQry ) contextStack.peek() ).selectedItem = null;
					}
				}
			} else if ( ( opecod.equals( "UMBR" ) ) ) {
				// Acts like radio buttons: only the checkbox that is the clicked item (compared by
				// identity) is set, and its index becomes the page-break level. A click on
				// anything else clears all of them and leaves the level unchanged.
				for ( int i = 0; i < cld.umbruch.length; i++ ) {
					cld.umbruch[ i ].setContent( cld.umbruch[ i ] == currentDataItem );
					if ( cld.umbruch[ i ].isTrue() ) {
						cld.editItem.data.pageBreakLevel.setContent( i );
					}
				}
			} else
				return false;

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Fills the edit context from editItem. It returns false, after offering deletion, when a
	 * level names a criterion that peSortGruppen does not know. A caller that finds editItem null
	 * after a false result knows the layout was deleted.
	 */
	private boolean initDialog( ContextLayoutDef contextLayoutDef ) {
		// alle Freifelder übernehmen, wenn vorhanden
		contextLayoutDef.freeitems = contextLayoutDef.editItem.data.freeitems1.toString() + contextLayoutDef.editItem.data.freeitems2.toString() + contextLayoutDef.editItem.data.freeitems3.toString();

		// alle Historyfelder anzeigen, wenn vorhanden
		contextLayoutDef.hisFelder = contextLayoutDef.editItem.data.hisFelder1.toString() + contextLayoutDef.editItem.data.hisFelder2.toString() + contextLayoutDef.editItem.data.hisFelder3.toString();

		// Needs at least eight entries in sortCriterium, layoutName and umbruch. An exception on
		// one level is logged and the loop goes on with the next level.
		for ( int i = 0; i < 8; i++ ) {
			try {
				String className = contextLayoutDef.editItem.data.level[ i ].toString().trim();
				if ( !className.equals( "" ) ) {
					Class< ? > cl = Class.forName( "de.ixnovo.Kai.print.factories." + className );
					Method m = cl.getMethod( "getSortCriteria" );
					// Sortierung
					if ( m != null ) {
						// Both methods are invoked without a target, so the factory classes must
						// declare them static.
						contextLayoutDef.sortCriterium[ i ].setContent( ( String ) m.invoke( null ) );
						if ( peSortGruppen.get( contextLayoutDef.sortCriterium[ i ].toString().trim() ) == null ) {
							if ( JOptionPane.showConfirmDialog( contextLayoutDef.getWindow().getDesktopPane(), "Die Layoutdefinition " + contextLayoutDef.editItem.pKey.layout.toString().trim() +
									" kann mit dem Umstieg auf Kai 02.01 nicht mehr bearbeitet werden.\n\nSoll die Layoutdefinition jetzt gelöscht werden?", "Layoutdefinition", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE ) == JOptionPane.YES_OPTION ) {
								if ( update( "IDEL", contextLayoutDef ) ) {
									contextLayoutDef.getWindow().setStatusText( "Layoutdefinition wurde gelöscht." );
									// Daran erkennt der Aufrufer, dass das Auswahlelement zurückgesetzt werden muss.
									contextLayoutDef.editItem = null;
								}
							}
							// Returns false whether or not the user agreed to delete, so the
							// outdated layout is never opened.
							return false;
						}
						m = cl.getMethod( "getLayoutName" );
						if ( m != null )
							contextLayoutDef.layoutName[ i ].setContent( ( String ) m.invoke( null ) );
					}
				}
				// Runs for blank levels too, so the page-break checkbox always matches
				// pageBreakLevel.
				contextLayoutDef.umbruch[ i ].setContent( contextLayoutDef.editItem.data.pageBreakLevel.getContent() == i );
			} catch ( Exception e ) {
				B2Protocol.getInstance().error( e );
			}
		}


		// bereitstellen der FreeItemDefinitionen für den aktuellen Mandanten.
		contextLayoutDef.freeItemsDef = collectFreeItemsDef( dc.user.getManHH() );
		return true;
	}

	/**
	 * liest die Freifelder des Mandanten ein und gruppiert diese nach Freifeldname
	 *
	 * @param manHH der Mandantenschlüssel
	 * @return eine TreeMap mit Freifeldname und FreifeldItems
	 */
	public static Map<String, Map<String, DtaFreeItem>> collectFreeItemsDef( DtaMandantPKey manHH) {
		// The outer TreeMap keeps the names sorted. Entries whose trimmed names are equal share
		// one inner map, which stays keyed by the original keys from FidMethods.
		Map< String, Map< String, DtaFreeItem > > result = new TreeMap<>();

		// alle Freifelder einlesen.
		Map< String, DtaFreeItem > fidMap = FidMethods.getAllFreeItemsDef( manHH );

		// Nach Namen gruppieren.
		for ( Map.Entry< String, DtaFreeItem > entry : fidMap.entrySet() ) {
			Map< String, DtaFreeItem > dfiList = result.get( entry.getValue().pKey.name.toString().trim() );
			if ( dfiList == null ) {
				dfiList = new HashMap<>();
				result.put( entry.getValue().pKey.name.toString().trim(), dfiList );
			}
			dfiList.put( entry.getKey(), entry.getValue() );
		}
		return result;
	}

	/**
	 * Rebuilds the history list from scratch: the standard history fields first, then every free
	 * item not in alHiddenFids with a '#' prefix. Names that would exceed 765 characters are
	 * skipped, as in ALL1.
	 */
	private void allFieldsToHist( ContextLayoutDef contextLayoutDef ) {
		contextLayoutDef.hisFelder = "";
		for ( String s : Methods.hisFieldNameMappings.keySet() ) {
			String fiName = s.trim() + ";";
			if ( contextLayoutDef.hisFelder.length() + fiName.length() <= 765 ) {
				contextLayoutDef.hisFelder = contextLayoutDef.hisFelder + fiName;
			}
		}
		for (String key : contextLayoutDef.freeItemsDef.keySet()) {
			// ausgeblendete Felder ignorieren.
			if (!contextLayoutDef.alHiddenFids.contains( key )) {
				String fiName = "#" + key + ";";
				if (contextLayoutDef.hisFelder.length() + fiName.length() <= 765) {
					contextLayoutDef.hisFelder = contextLayoutDef.hisFelder + fiName;
				}
			}
		}
	}

	/**
	 * @param opeCod die Operation (IWRT, IUPD oder IDEL)
	 * @return ok oder nicht
	 */
	public boolean update( String opeCod, ContextLayoutDef context ) {
		// Called with 3 and 255 to match the three stored columns of each list.
		String[] spString = Methods.split( context.freeitems.trim(), 3, 255 );
		context.editItem.data.freeitems1.setContent( spString[ 0 ] );
		context.editItem.data.freeitems2.setContent( spString[ 1 ] );
		context.editItem.data.freeitems3.setContent( spString[ 2 ] );

		spString = Methods.split( context.hisFelder.trim(), 3, 255 );
		context.editItem.data.hisFelder1.setContent( spString[ 0 ] );
		context.editItem.data.hisFelder2.setContent( spString[ 1 ] );
		context.editItem.data.hisFelder3.setContent( spString[ 2 ] );

		// Only writes and updates are validated; a delete skips straight to the cache.
		if ( ( opeCod.equals( "IWRT" ) ) || ( opeCod.equals( "IUPD" ) ) ) {
			if ( context.editItem.pKey.layout.isContentEmpty() ) {
				context.editItem.pKey.layout.setFAttribut( 'X' );
				context.getWindow().setStatusText( "Layout-Name erforderlich." );
				return false;
			}
			if ( context.editItem.data.name.isContentEmpty() ) {
				context.editItem.data.name.setFAttribut( 'X' );
				context.getWindow().setStatusText( "Bezeichnung erforderlich." );
				return false;
			}

			// Each level gets the factory class name for its criterion and variant, or an empty
			// string when the criterion is empty. A criterion without a variant stops the save and
			// marks the variant field.
			for ( int i = 0; i < 8; i++ ) {
				String factoryClassName = "";
				if ( !context.sortCriterium[ i ].isContentEmpty() ) {
					if ( context.layoutName[ i ].isContentEmpty() ) {
						context.layoutName[ i ].setFAttribut( 'X' );
						context.getWindow().setStatusText( "Variante auf Stufe " + ( i + 1 ) + " erforderlich." );
						return false;
					}

					factoryClassName = getPEFactoryClassName( context.sortCriterium[ i ], context.layoutName[ i ] );
				}
				context.editItem.data.level[ i ].setContent( factoryClassName );
			}
		}
		// All writes go through the layout cache, whose last message becomes the status text on
		// success.
		LayoutCache cache = dc.cacheManager.get(LayoutCache.class);

		try {
			if ( opeCod.equals( "IWRT" ) ) {
				cache.insert( context.editItem );
			} else if ( opeCod.equals( "IUPD" ) ) {
				// wenn der Layout-Benutzer nicht geändert wurde, geht das über ein normales Update.
				if ( context.editItem.pKey.userid.isContentEqual( context.origItem.pKey.userid ) ) {
					cache.update( context.editItem );
				} else {
					// wenn der Layout-User geändert wurde, muss der primKey des Datensatzes geändert werden,
					// daher wird das Layout zuerst mit dem neuen Primärschlüssel eingefügt.
					cache.insert( context.editItem );
					// und dann der alte Datensatz gelöscht.
					cache.delete( context.origItem.pKey );
					ContextLayoutDefQry contextLayoutDefQry = ( ContextLayoutDefQry ) context.getWindow().getPreviousContext( context );
					contextLayoutDefQry.selectedItem = null;
				}
			} else if ( opeCod.equals( "IDEL" ) ) {
				// nur der Besitzer der Definition oder ein Admin kann löschen.
				if ( dc.user.getID().isContentEqual( context.editItem.pKey.userid ) || dc.user.granted( UserSession.MANDANT, UserSession.ADMIN ) ) {
					cache.delete( context.editItem.pKey );
				} else {
					context.getWindow().setStatusText( "LayoutDef " + context.editItem.pKey.layout.toString().trim() + " kann nur vom Benutzer " +
							context.editItem.pKey.userid.toString().trim() + " oder einem Administrator gelöscht werden." );
					return false;
				}
			}
			context.getWindow().setStatusText( cache.getLastMessage() );
		} catch ( Exception e ) {
			context.getWindow().setStatusText( e.getMessage() );
			return false;
		}
		return true;
	}

	/**
	 * Returns null when either value is empty or the pair was not registered in peFactoryTree.
	 */
	private String getPEFactoryClassName( B2DataElementStringItem sortCriterium, B2DataElementStringItem layoutName ) {
		if ( !sortCriterium.isContentEmpty() && !layoutName.isContentEmpty() ) {
			Map< String, String > layoutNames = peFactoryTree.get( sortCriterium.toExternalString().trim() );
			if ( layoutNames != null && layoutNames.containsKey( layoutName.toExternalString().trim() ) ) {
				return layoutNames.get( layoutName.toExternalString().trim() ).toString();
			}
		}
		return null;
	}

	/**
	 * Builds the choice list for criterion position idx, sorted by name and without duplicates.
	 * The letters A and Z are always marked, and each criterion before idx marks its group letter.
	 * The final loop offers only criteria whose group has "00" in characters 3 to 5 and whose
	 * letter is still unmarked.
	 */
	public String[] getSortCriteria( B2DataElementStringItem[] sortCriteria, int idx ) {
		List<String> result = new ArrayList<>();

		// Gruppenkennzeichen Seite/Detail muss immer aufgenommen werden
		TreeMap< String, String > mGruppe = new TreeMap<>();
		mGruppe.put( "A", "Seite" );
		mGruppe.put( "Z", "Detail" );

		// wenn bisher, also bis idx kein Seitenkennzeichen gesetzt wurde, so ist es über dieses
		// Feld zu bestimmen
		for ( int ix1 = 0; ix1 < sortCriteria.length; ix1++ ) {
			if ( sortCriteria[ ix1 ].toString().trim().length() > 0 ) {
				String grs = peSortGruppen.get( sortCriteria[ ix1 ].toString().trim() );
				if ( ( idx > ix1 ) && mGruppe.get( grs.substring( 0, 1 ) ) == null )
					mGruppe.put( grs.substring( 0, 1 ), sortCriteria[ ix1 ].toString().trim() );
			}
		}

		// Arbeiten mit Vorschlags-Hash
		HashMap< String, String > hSC = new HashMap<>();
		for ( int ix1 = 0; ix1 < sortCriteria.length; ix1++ ) {
			if ( sortCriteria[ ix1 ].toString().trim().length() > 0 ) {
				hSC.put( sortCriteria[ ix1 ].toString().trim(), sortCriteria[ ix1 ].toString().trim() );
			}
		}

		// Maximal moegliches Set von Zeilen
		TreeMap< String, String > maximal = new TreeMap<>();

		// The current value at idx is always offered, so an existing choice stays selectable.
		if ( sortCriteria[ idx ].toString().trim().length() > 0 ) // generell idx Feld aufnehmen.
			maximal.put( sortCriteria[ idx ].toString().trim(), sortCriteria[ idx ].toString().trim() );

		// die Cluster-Zusatzpositionen nur bis idx berücksichtigen
		for ( int ix1 = 0; ix1 < ( idx + 1 ); ix1++ ) {
			if ( sortCriteria[ ix1 ].toString().trim().length() > 0 ) {
				// uebernimm das Cluster
				String grS = peSortGruppen.get( sortCriteria[ ix1 ].toString().trim() );
				// A group whose characters 5 to 7 are not "00" points to a cluster head. For
				// example, the group "B010002" gives the key "B01" + "02" = "B0102", and the
				// criterion registered first under that prefix is offered unless it is already
				// used on some position.
				if ( !grS.substring( 5, 7 ).equals( "00" ) ) {
					String key = grS.substring( 0, 3 ) + grS.substring( 5, 7 );
					String sortName = peGruppenSort.get( key );
					if ( hSC.get( sortName ) == null ) {
						maximal.put( sortName, sortName );
					}
				}
			}
		}

		// alle Felder mit Gruppe "00" aufnehmen
		for ( String s : peSortGruppen.keySet() ) {
			String sortName = s.trim();
			String gruppe = peSortGruppen.get( sortName );
			if ( gruppe.substring( 3, 5 ).equals( "00" ) ) {
				if ( mGruppe.get( gruppe.substring( 0, 1 ) ) == null )
					maximal.put( sortName, sortName );

			}
		}

		for ( String key : maximal.keySet() ) {
			result.add( key.trim() );
		}

		return result.toArray( new String[ 0 ] );
	}

	/**
	 * Returns the variant names registered for the criterion, or null when the criterion is
	 * unknown.
	 */
	public String[] getLayoutNames( B2DataElementStringItem sortCriterium, int idx ) {
		Map< String, String > layoutNames = peFactoryTree.get( sortCriterium.toExternalString().trim() );
		if ( layoutNames != null )
			return Methods.getKeyArray( layoutNames, false );
		return null;
	}

	/**
	 * Each configured entry is "class;group". The group code is padded with spaces so that the
	 * fixed-position substrings used later do not run past its end.
	 */
	private void initPEFactories() {
		List<String> classNames = new ArrayList<>( Arrays.asList( Const.peFactories ));
		peFactoryTree = new TreeMap<>();
		peGruppenSort = new TreeMap<>();
		peSortGruppen = new TreeMap<>();

		for ( int ix1 = 0; ix1 < classNames.size(); ix1++ ) {
			// mit Leerzeichen auffüllen, damit die Gruppe für die Teilstring-Vergleiche lang genug ist
			String classe = classNames.get( ix1 ).toString() + "          ";
			String[] str = classe.split( ";", -1 );
			String className = str[ 0 ];
			String gruppe = str[ 1 ];
			String sortCriteria = "";
			String layoutName = "";

			try {
				// A factory class that is missing or lacks the static methods is logged and leaves
				// its entry unregistered, but entries already handled are kept.
				Class< ? > cl = Class.forName( "de.ixnovo.Kai.print.factories." + className );
				Method m = cl.getMethod( "getSortCriteria" );
				if ( m != null ) {
					sortCriteria = ( String ) m.invoke( null );
					String s = peSortGruppen.get( sortCriteria );
					// nur neues Sortierkriterium mit Gruppenbildung hinterlegen.
					if ( s == null ) {
						// Only the first factory for a criterion sets its group. Later factories
						// with the same criterion add only their variant to peFactoryTree.
						peSortGruppen.put( sortCriteria, gruppe );
					}
					// Gruppenbildung hinzufügen
					String nG = gruppe.substring( 0, 5 );
					s = peGruppenSort.get( nG );
					// das erste Sortierkriterium einer Gruppe bleibt erhalten
					if ( s == null ) {
						peGruppenSort.put( nG, sortCriteria );
					}
					Map< String, String > mapLayoutNames = peFactoryTree.get( sortCriteria );
					if ( mapLayoutNames == null ) {
						mapLayoutNames = new TreeMap<>();
						peFactoryTree.put( sortCriteria, mapLayoutNames );
					}
					m = cl.getMethod( "getLayoutName" );
					if ( m != null ) {
						layoutName = ( String ) m.invoke( null );
						mapLayoutNames.put( layoutName, className );
					}
				}
			} catch ( Exception e ) {
				B2Protocol.getInstance().error(e);
			}
		}
	}

	/**
	 * Runs under the progress bar. It sets the number formatter by the class name of the passed
	 * formatter, then opens the inventory list layout in a preview. The returned text becomes the
	 * status line in handleContext.
	 */
	public static String printInvListe(B2ProgressBar sender, Object[] params) throws Exception {
		InvNumFormatterFactory.getInstance().setFormatter(params[2].getClass().getName());
		ContextLayoutDefQry context = (ContextLayoutDefQry) params[0];
		List<PEFactory> vPeFact = (ArrayList<PEFactory>) params[1];
		new Preview().execute(
				null,
				// windowtitel
				"Inventarliste",
				1,
				1,
				-1,
				new LayoutInvListe( sender, context, vPeFact, DialogController.getInstance().clientProperties));

		return "Liste gedruckt.";
	}
}
