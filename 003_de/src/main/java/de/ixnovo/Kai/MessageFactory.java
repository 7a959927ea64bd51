/*
 * Holds one shared, static, final message template for each exchange the application uses. Each
 * template binds a key class (a primary key, a secondary key, a container or a whole record) to
 * the data class carried in the request or returned in the response. Get, put and query requests
 * mostly sit next to a response of the same name, though some requests or responses have no
 * partner here. The five static new… methods build a fresh instance from a template by reading the
 * runtime classes of the objects it holds, so listeners go onto the copy and not onto the shared
 * field.
 */
package de.ixnovo.Kai;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiBereichData;
import de.ixnovo.Kai.data.DtaAbiBereichPKey;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammData;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabData;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaAnlTabFieldData;
import de.ixnovo.Kai.data.DtaAnlTabFieldPKey;
import de.ixnovo.Kai.data.DtaAnlTabPKey;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBereichData;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import de.ixnovo.Kai.data.DtaBewegungenPutResponse;
import de.ixnovo.Kai.data.DtaComboBox;
import de.ixnovo.Kai.data.DtaComboBoxSKey;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaConnectionData;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.Kai.data.DtaConnectionSKey01;
import de.ixnovo.Kai.data.DtaCopyMandant;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaDownloadSuppRequest;
import de.ixnovo.Kai.data.DtaDownloadSuppResponse;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeData;
import de.ixnovo.Kai.data.DtaErgListePKey;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtageData;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiLayData;
import de.ixnovo.Kai.data.DtaEtiLayPKey;
import de.ixnovo.Kai.data.DtaEtiPos;
import de.ixnovo.Kai.data.DtaEtiPosData;
import de.ixnovo.Kai.data.DtaEtiPosPKey;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypData;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaFileRequest;
import de.ixnovo.Kai.data.DtaFileResponse;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemData;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangChkSum;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaGangSKey01;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudeData;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHTypeData;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisData;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisDetailData;
import de.ixnovo.Kai.data.DtaHisDetailPKey;
import de.ixnovo.Kai.data.DtaHisPKey;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvFotoPutReq;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaInvFotoTmpPutReq;
import de.ixnovo.Kai.data.DtaInvFremdSKey;
import de.ixnovo.Kai.data.DtaInvNum;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaInvSammelPKey;
import de.ixnovo.Kai.data.DtaInvSammelPutRequest;
import de.ixnovo.Kai.data.DtaInvSammelPutResponse;
import de.ixnovo.Kai.data.DtaInvStatistik;
import de.ixnovo.Kai.data.DtaInvStatistikPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaJournal;
import de.ixnovo.Kai.data.DtaJournalDetail;
import de.ixnovo.Kai.data.DtaJournalPKey;
import de.ixnovo.Kai.data.DtaJournalSKey01;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaLayoutDefData;
import de.ixnovo.Kai.data.DtaLayoutDefPKey;
import de.ixnovo.Kai.data.DtaLoginCode;
import de.ixnovo.Kai.data.DtaLoginCodeContainer;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantData;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMandantSKey01;
import de.ixnovo.Kai.data.DtaMandantSKey02;
import de.ixnovo.Kai.data.DtaMeldeClientConfig;
import de.ixnovo.Kai.data.DtaMeldeClientConfigData;
import de.ixnovo.Kai.data.DtaMeldeClientConfigPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaMengenEinheitData;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheitData;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.data.DtaPermData;
import de.ixnovo.Kai.data.DtaPermPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumData;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListeData;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaRaumListeSKey01;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaReqContainer;
import de.ixnovo.Kai.data.DtaResID;
import de.ixnovo.Kai.data.DtaResIDPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaRubrikData;
import de.ixnovo.Kai.data.DtaRubrikPKey;
import de.ixnovo.Kai.data.DtaServerMetaData;
import de.ixnovo.Kai.data.DtaStapel;
import de.ixnovo.Kai.data.DtaStapelData;
import de.ixnovo.Kai.data.DtaStapelPKey;
import de.ixnovo.Kai.data.DtaSupportFileData;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.data.DtaSupportPackageRequest;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenData;
import de.ixnovo.Kai.data.DtaTabellenPKey;
import de.ixnovo.Kai.data.DtaThreadStepData;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypeData;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.data.DtaUserData;
import de.ixnovo.Kai.data.DtaUserPKey;
import de.ixnovo.Kai.data.DtaUserSKey01;
import de.ixnovo.Kai.data.DtaUserSKey02;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.DtaZaehlListeData;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

/**
 * Hier sind die statischen Message Instanzen definiert, die in der Anwendung zum Einsatz kommen
 *
 */
public class MessageFactory {

  /**
   * Reads one inventory record. The request is keyed by DtaInvPKey and the response carries a full
   * DtaInv. The lookup by DtaInvFremdSKey just below answers with the same DtaInv class, so both
   * lookup paths return the same record shape.
   */
  public static final B3MessageGetRequest getInvReq = new B3MessageGetRequest(DtaInvPKey.class);
  public static final B3MessageGetResponse getInvResp = new B3MessageGetResponse(DtaInv.class);

  public static final B3MessageGetRequest getInvFremdReq = new B3MessageGetRequest(DtaInvFremdSKey.class);
  public static final B3MessageGetResponse getInvFremdResp = new B3MessageGetResponse(DtaInv.class);

  /**
   * A get response whose payload is only a DtaInvPKey, not a full record. No get request is
   * declared for it in this class.
   */
  public static final B3MessageGetResponse getInvNumResp = new B3MessageGetResponse(DtaInvPKey.class);

  /**
   * The third argument, 100, fills the position from which newPutReq later reads getMaxZeilen().
   * Only putInvReq, putInvTmpReq and putPermReq pass such a number; every other put request here
   * uses the two-argument constructor.
   */
  public static final B3MessagePutRequest putInvReq = new B3MessagePutRequest(DtaInvPKey.class, DtaInvData.class, 100);
  /**
   * Bulk write keyed by DtaInvSammelPKey whose data row is a DtaInvSammelPutRequest. Its answer
   * carries DtaInvSammelPutResponse, while the single-record putInvResp returns a full DtaInv.
   */
  public static final B3MessagePutRequest putInvSammelReq = new B3MessagePutRequest(DtaInvSammelPKey.class, DtaInvSammelPutRequest.class);
  public static final B3MessagePutResponse putInvSammelResp = new B3MessagePutResponse(DtaInvSammelPutResponse.class);
  public static final B3MessagePutResponse putInvResp = new B3MessagePutResponse(DtaInv.class);

  /**
   * Key change: both the key and the data row are DtaInvPKey, and the response also carries only a
   * DtaInvPKey.
   */
  public static final B3MessagePutRequest putInvChgReq = new B3MessagePutRequest(DtaInvPKey.class, DtaInvPKey.class);
  public static final B3MessagePutResponse putInvChgResp = new B3MessagePutResponse(DtaInvPKey.class);

  /**
   * Inventory list selected through the DtaInvSKey01 secondary key. The response passes 100 as its
   * numeric argument, where most list responses in this class pass 1000.
   */
  public static final B3MessageQryRequest qryInvReq = new B3MessageQryRequest(DtaInvSKey01.class);
  public static final B3MessageQryResponse qryInvResp = new B3MessageQryResponse(DtaInv.class, 100);

  /**
   * Query keyed only by the client key DtaMandantPKey. No response named for it is declared in
   * this class.
   */
  public static final B3MessageQryRequest qryInvStapelReq = new B3MessageQryRequest(DtaMandantPKey.class);

  /**
   * qryInvAbiReq selects by DtaAbiStammPKey and has no response named for it. qryInvNumReq selects
   * by DtaUTypePKey and is answered by name with qryInvNumResp, which holds DtaInvNum rows with
   * argument 1000.
   */
  public static final B3MessageQryRequest qryInvAbiReq = new B3MessageQryRequest(DtaAbiStammPKey.class);
  public static final B3MessageQryRequest qryInvNumReq = new B3MessageQryRequest(DtaUTypePKey.class);
  public static final B3MessageQryResponse qryInvNumResp = new B3MessageQryResponse(DtaInvNum.class, 1000);
  /**
   * Temporary inventory entries are listed per DtaGangPKey but read and written per
   * DtaZaehlListePKey. The list response and the put request both pass 100. The put response
   * returns the keyed DtaInvTmp, while the get response returns only DtaInvTmpData.
   */
  public static final B3MessageQryRequest qryInvTmpReq = new B3MessageQryRequest(DtaGangPKey.class);
  public static final B3MessageQryResponse qryInvTmpResp = new B3MessageQryResponse(DtaInvTmp.class, 100);
  public static final B3MessageGetRequest getInvTmpReq = new B3MessageGetRequest(DtaZaehlListePKey.class);
  public static final B3MessageGetResponse getInvTmpResp = new B3MessageGetResponse(DtaInvTmpData.class);
  public static final B3MessagePutRequest putInvTmpReq = new B3MessagePutRequest(DtaZaehlListePKey.class, DtaInvTmpData.class, 100);
  public static final B3MessagePutResponse putInvTmpResp = new B3MessagePutResponse(DtaInvTmp.class);

  /**
   * A second query over temporary entries, selected by DtaAbiStammPKey instead of the DtaGangPKey
   * used by qryInvTmpReq.
   */
  public static final B3MessageQryRequest qryInvTmpNewReq = new B3MessageQryRequest(DtaAbiStammPKey.class);

  /**
   * Stapel entries are written by their own key and listed per client. The put response echoes
   * DtaStapelData rather than a keyed DtaStapel, which only the list response carries.
   */
  public static final B3MessagePutRequest putStapelReq = new B3MessagePutRequest(DtaStapelPKey.class, DtaStapelData.class);
  public static final B3MessagePutResponse putStapelResp = new B3MessagePutResponse(DtaStapelData.class);
  public static final B3MessageQryRequest qryStapelReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryStapelResp = new B3MessageQryResponse(DtaStapel.class, 1000);

  /**
   * Full get, put and query set for AbiStamm. Get and put carry DtaAbiStammData, the put answers
   * with the keyed DtaAbiStamm, and the list is requested per client.
   */
  public static final B3MessageGetRequest getAbiStammReq = new B3MessageGetRequest(DtaAbiStammPKey.class);
  public static final B3MessageGetResponse getAbiStammResp = new B3MessageGetResponse(DtaAbiStammData.class);
  public static final B3MessagePutRequest putAbiStammReq = new B3MessagePutRequest(DtaAbiStammPKey.class, DtaAbiStammData.class);
  public static final B3MessagePutResponse putAbiStammResp = new B3MessagePutResponse(DtaAbiStamm.class);
  public static final B3MessageQryRequest qryAbiStammReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryAbiStammResp = new B3MessageQryResponse(DtaAbiStamm.class, 1000);
  /**
   * Query by a single AbiStamm key with no response named for it in this class.
   */
  public static final B3MessageQryRequest qryAbiStatusReq = new B3MessageQryRequest(DtaAbiStammPKey.class);
  /**
   * Reverse lookup: the request uses a whole DtaInv object as its key, and the response is typed
   * as DtaAbiStammPKey instead of a data record.
   */
  public static final B3MessageGetRequest getAbiKeyReq = new B3MessageGetRequest(DtaInv.class);
  public static final B3MessageGetResponse getAbiKeyResp = new B3MessageGetResponse(DtaAbiStammPKey.class);
  /**
   * AbiBereich entries are read and written by their own DtaAbiBereichPKey but listed per parent
   * DtaAbiStammPKey. The put response returns the keyed DtaAbiBereich.
   */
  public static final B3MessageGetRequest getAbiBereichReq = new B3MessageGetRequest(DtaAbiBereichPKey.class);
  public static final B3MessageGetResponse getAbiBereichResp = new B3MessageGetResponse(DtaAbiBereichData.class);
  public static final B3MessagePutRequest putAbiBereichReq = new B3MessagePutRequest(DtaAbiBereichPKey.class, DtaAbiBereichData.class);
  public static final B3MessagePutResponse putAbiBereichResp = new B3MessagePutResponse(DtaAbiBereich.class);
  public static final B3MessageQryRequest qryAbiBereichReq = new B3MessageQryRequest(DtaAbiStammPKey.class);
  public static final B3MessageQryResponse qryAbiBereichResp = new B3MessageQryResponse(DtaAbiBereich.class, 1000);

  /**
   * Gang records are read and written by DtaGangPKey and listed per AbiStamm key. getGangInvNumReq
   * asks with a DtaZaehlListePKey and gets back only an inventory key. getGangChkSumResp returns a
   * DtaGangChkSum and has no request of its own here.
   */
  public static final B3MessageGetRequest getGangReq = new B3MessageGetRequest(DtaGangPKey.class);
  public static final B3MessageGetResponse getGangResp = new B3MessageGetResponse(DtaGangData.class);
  public static final B3MessageGetRequest getGangInvNumReq = new B3MessageGetRequest(DtaZaehlListePKey.class);
  public static final B3MessageGetResponse getGangInvNumResp = new B3MessageGetResponse(DtaInvPKey.class);
  public static final B3MessageGetResponse getGangChkSumResp = new B3MessageGetResponse(DtaGangChkSum.class);
  public static final B3MessagePutRequest putGangReq = new B3MessagePutRequest(DtaGangPKey.class, DtaGangData.class);
  public static final B3MessagePutResponse putGangResp = new B3MessagePutResponse(DtaGang.class);
  public static final B3MessageQryRequest qryGangReq = new B3MessageQryRequest(DtaAbiStammPKey.class);
  public static final B3MessageQryResponse qryGangResp = new B3MessageQryResponse(DtaGang.class, 1000);
  /**
   * Resource ids are listed per client. qryGangByIdReq then selects by one DtaResIDPKey.
   * qryGangByRaumReq selects by DtaGangSKey01, and its response rows are only DtaGangPKey keys,
   * not full Gang records.
   */
  public static final B3MessageQryRequest qryResIDReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryResIDResp = new B3MessageQryResponse(DtaResID.class, 1000);
  public static final B3MessageQryRequest qryGangByIdReq = new B3MessageQryRequest(DtaResIDPKey.class);
  public static final B3MessageQryRequest qryGangByRaumReq = new B3MessageQryRequest(DtaGangSKey01.class);
  public static final B3MessageQryResponse qryGangByRaumResp = new B3MessageQryResponse(DtaGangPKey.class, 1000);

  /**
   * The Raumliste put echoes DtaRaumListeData. Two queries, one per Gang key and one through
   * DtaRaumListeSKey01, both answer with DtaRaumListe rows and argument 1000.
   */
  public static final B3MessagePutRequest putRlstReq = new B3MessagePutRequest(DtaRaumListePKey.class, DtaRaumListeData.class);
  public static final B3MessagePutResponse putRlstResp = new B3MessagePutResponse(DtaRaumListeData.class);
  public static final B3MessageQryRequest qryRlstReq = new B3MessageQryRequest(DtaGangPKey.class);
  public static final B3MessageQryResponse qryRlstResp = new B3MessageQryResponse(DtaRaumListe.class, 1000);
  public static final B3MessageQryRequest qryRlstSelectReq = new B3MessageQryRequest(DtaRaumListeSKey01.class);
  public static final B3MessageQryResponse qryRlstSelectResp = new B3MessageQryResponse(DtaRaumListe.class, 1000);

  /**
   * Zaehlliste rows are written by their own key and listed per Gang key. qryZlstByFremdReq uses a
   * complete DtaZaehlListe object as its selection key and has no response named for it.
   */
  public static final B3MessagePutRequest putZlstReq = new B3MessagePutRequest(DtaZaehlListePKey.class, DtaZaehlListeData.class);
  public static final B3MessagePutResponse putZlstResp = new B3MessagePutResponse(DtaZaehlListeData.class);
  public static final B3MessageQryRequest qryZlstReq = new B3MessageQryRequest(DtaGangPKey.class);
  public static final B3MessageQryResponse qryZlstResp = new B3MessageQryResponse(DtaZaehlListe.class, 1000);
  public static final B3MessageQryRequest qryZlstByFremdReq = new B3MessageQryRequest(DtaZaehlListe.class);

  /**
   * ErgListe rows are written by their own key, and the put echoes only the data part. Lists are
   * selected through DtaErgListeSKey01.
   */
  public static final B3MessagePutRequest putElstReq = new B3MessagePutRequest(DtaErgListePKey.class, DtaErgListeData.class);
  public static final B3MessagePutResponse putElstResp = new B3MessagePutResponse(DtaErgListeData.class);

  public static final B3MessageQryRequest qryElstReq = new B3MessageQryRequest(DtaErgListeSKey01.class);
  public static final B3MessageQryResponse qryElstResp = new B3MessageQryResponse(DtaErgListe.class, 1000);

  /**
   * qryHElstReq lists per AbiStamm key, but its response rows are DtaErgListeSKey01 keys, not
   * DtaErgListe records.
   */
  public static final B3MessageQryRequest qryHElstReq = new B3MessageQryRequest(DtaAbiStammPKey.class);
  public static final B3MessageQryResponse qryHElstResp = new B3MessageQryResponse(DtaErgListeSKey01.class, 1000);

  /**
   * Count query per client. Its response is the only one built with 1 and a third argument false;
   * newQryResp also passes false in that third position for every copy it makes.
   */
  public static final B3MessageQryRequest qryCountReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryCountResp = new B3MessageQryResponse(DtaCountData.class, 1, false);

  /**
   * Buildings, floors and rooms form a chain of list keys. Buildings are listed per client, floors
   * per DtaGebaeudePKey, and rooms per DtaEtagePKey. Each level also has a get and a put by its
   * own primary key, both returning the data class.
   */
  public static final B3MessageGetRequest getGebReq = new B3MessageGetRequest(DtaGebaeudePKey.class);
  public static final B3MessageGetResponse getGebResp = new B3MessageGetResponse(DtaGebaeudeData.class);
  public static final B3MessagePutRequest putGebReq = new B3MessagePutRequest(DtaGebaeudePKey.class, DtaGebaeudeData.class);
  public static final B3MessagePutResponse putGebResp = new B3MessagePutResponse(DtaGebaeudeData.class);
  public static final B3MessageQryRequest qryGebReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryGebResp = new B3MessageQryResponse(DtaGebaeude.class, 1000);

  /**
   * Floors: get and put by DtaEtagePKey, list scoped to one building key.
   */
  public static final B3MessageGetRequest getEtaReq = new B3MessageGetRequest(DtaEtagePKey.class);
  public static final B3MessageGetResponse getEtaResp = new B3MessageGetResponse(DtaEtageData.class);
  public static final B3MessagePutRequest putEtaReq = new B3MessagePutRequest(DtaEtagePKey.class, DtaEtageData.class);
  public static final B3MessagePutResponse putEtaResp = new B3MessagePutResponse(DtaEtageData.class);
  public static final B3MessageQryRequest qryEtaReq = new B3MessageQryRequest(DtaGebaeudePKey.class);
  public static final B3MessageQryResponse qryEtaResp = new B3MessageQryResponse(DtaEtage.class, 1000);

  /**
   * Rooms: get and put by DtaRaumPKey, list scoped to one floor key.
   */
  public static final B3MessageGetRequest getRauReq = new B3MessageGetRequest(DtaRaumPKey.class);
  public static final B3MessageGetResponse getRauResp = new B3MessageGetResponse(DtaRaumData.class);
  public static final B3MessagePutRequest putRauReq = new B3MessagePutRequest(DtaRaumPKey.class, DtaRaumData.class);
  public static final B3MessagePutResponse putRauResp = new B3MessagePutResponse(DtaRaumData.class);
  public static final B3MessageQryRequest qryRauReq = new B3MessageQryRequest(DtaEtagePKey.class);
  public static final B3MessageQryResponse qryRauResp = new B3MessageQryResponse(DtaRaum.class, 1000);

  /**
   * Free items are listed per DtaUTypePKey. qryFreeItemReqS is a second query keyed by a single
   * DtaFreeItemPKey and has no response of its own here.
   */
  public static final B3MessageGetRequest getFreeItemReq = new B3MessageGetRequest(DtaFreeItemPKey.class);
  public static final B3MessageGetResponse getFreeItemResp = new B3MessageGetResponse(DtaFreeItemData.class);
  public static final B3MessagePutRequest putFreeItemReq = new B3MessagePutRequest(DtaFreeItemPKey.class, DtaFreeItemData.class);
  public static final B3MessagePutResponse putFreeItemResp = new B3MessagePutResponse(DtaFreeItemData.class);
  public static final B3MessageQryRequest qryFreeItemReq = new B3MessageQryRequest(DtaUTypePKey.class);
  public static final B3MessageQryResponse qryFreeItemResp = new B3MessageQryResponse(DtaFreeItem.class, 1000);
  public static final B3MessageQryRequest qryFreeItemReqS = new B3MessageQryRequest(DtaFreeItemPKey.class);

  /**
   * HType entries are listed per client, and UType entries just below are listed per HType key.
   * This makes HType the parent level of UType.
   */
  public static final B3MessageGetRequest getHTypeReq = new B3MessageGetRequest(DtaHTypePKey.class);
  public static final B3MessageGetResponse getHTypeResp = new B3MessageGetResponse(DtaHTypeData.class);
  public static final B3MessagePutRequest putHTypeReq = new B3MessagePutRequest(DtaHTypePKey.class, DtaHTypeData.class);
  public static final B3MessagePutResponse putHTypeResp = new B3MessagePutResponse(DtaHTypeData.class);
  public static final B3MessageQryRequest qryHTypeReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryHTypeResp = new B3MessageQryResponse(DtaHType.class, 1000);

  /**
   * UType: get and put by DtaUTypePKey. The list request takes the parent DtaHTypePKey.
   */
  public static final B3MessageGetRequest getUTypeReq = new B3MessageGetRequest(DtaUTypePKey.class);
  public static final B3MessageGetResponse getUTypeResp = new B3MessageGetResponse(DtaUTypeData.class);
  public static final B3MessagePutRequest putUTypeReq = new B3MessagePutRequest(DtaUTypePKey.class, DtaUTypeData.class);
  public static final B3MessagePutResponse putUTypeResp = new B3MessagePutResponse(DtaUTypeData.class);
  public static final B3MessageQryRequest qryUTypeReq = new B3MessageQryRequest(DtaHTypePKey.class);
  public static final B3MessageQryResponse qryUTypeResp = new B3MessageQryResponse(DtaUType.class, 1000);

  /**
   * Units of measure: get, put and list per client, each get or put carrying DtaMengenEinheitData.
   */
  public static final B3MessageGetRequest getMenReq = new B3MessageGetRequest(DtaMengenEinheitPKey.class);
  public static final B3MessageGetResponse getMenResp = new B3MessageGetResponse(DtaMengenEinheitData.class);
  public static final B3MessagePutRequest putMenReq = new B3MessagePutRequest(DtaMengenEinheitPKey.class, DtaMengenEinheitData.class);
  public static final B3MessagePutResponse putMenResp = new B3MessagePutResponse(DtaMengenEinheitData.class);
  public static final B3MessageQryRequest qryMenReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryMenResp = new B3MessageQryResponse(DtaMengenEinheit.class, 1000);

  /**
   * Rubrik entries have only put and list per client; no get pair is declared.
   */
  public static final B3MessagePutRequest putRbkReq = new B3MessagePutRequest(DtaRubrikPKey.class, DtaRubrikData.class);
  public static final B3MessagePutResponse putRbkResp = new B3MessagePutResponse(DtaRubrikData.class);
  public static final B3MessageQryRequest qryRbkReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryRbkResp = new B3MessageQryResponse(DtaRubrik.class, 1000);

  /**
   * Tabellen are both queried and written with DtaTabellenPKey, and there is no get pair. The put
   * answers with the full DtaTabellen.
   */
  public static final B3MessageQryRequest qryTabReq = new B3MessageQryRequest(DtaTabellenPKey.class);
  public static final B3MessageQryResponse qryTabResp = new B3MessageQryResponse(DtaTabellen.class, 1000);
  public static final B3MessagePutRequest putTabReq = new B3MessagePutRequest(DtaTabellenPKey.class, DtaTabellenData.class);
  public static final B3MessagePutResponse putTabResp = new B3MessagePutResponse(DtaTabellen.class);

  /**
   * User get and put responses both return the full DtaUser rather than only its data part. Lists
   * are selected through DtaUserSKey01.
   */
  public static final B3MessageGetRequest getUsrReq = new B3MessageGetRequest(DtaUserPKey.class);
  public static final B3MessageGetResponse getUsrResp = new B3MessageGetResponse(DtaUser.class);
  public static final B3MessagePutRequest putUsrReq = new B3MessagePutRequest(DtaUserPKey.class, DtaUserData.class);
  public static final B3MessagePutResponse putUsrResp = new B3MessagePutResponse(DtaUser.class);
  public static final B3MessageQryRequest qryUsrReq = new B3MessageQryRequest(DtaUserSKey01.class);
  public static final B3MessageQryResponse qryUsrResp = new B3MessageQryResponse(DtaUser.class, 1000);
  /**
   * Login by DtaUserSKey02 returns a DtaUser. The second login path sends a DtaLoginCode and
   * receives a DtaLoginCodeContainer.
   */
  public static final B3MessageGetRequest getLoginReq = new B3MessageGetRequest(DtaUserSKey02.class);
  public static final B3MessageGetResponse getLoginResp = new B3MessageGetResponse(DtaUser.class);
  public static final B3MessageGetRequest getLoginInvReq = new B3MessageGetRequest(DtaLoginCode.class);
  public static final B3MessageGetResponse getLoginInvResp = new B3MessageGetResponse(DtaLoginCodeContainer.class);

  /**
   * Client records: get and put by DtaMandantPKey carry DtaMandantData, and the list is selected
   * through DtaMandantSKey01.
   */
  public static final B3MessageGetRequest getManReq = new B3MessageGetRequest(DtaMandantPKey.class);
  public static final B3MessageGetResponse getManResp = new B3MessageGetResponse(DtaMandantData.class);
  public static final B3MessagePutRequest putManReq = new B3MessagePutRequest(DtaMandantPKey.class, DtaMandantData.class);
  public static final B3MessagePutResponse putManResp = new B3MessagePutResponse(DtaMandantData.class);
  public static final B3MessageQryRequest qryManReq = new B3MessageQryRequest(DtaMandantSKey01.class);
  public static final B3MessageQryResponse qryManResp = new B3MessageQryResponse(DtaMandant.class, 1000);
  /**
   * qryHaushaltReq selects through DtaMandantSKey02 and has no response named for it. cpyManReq
   * carries a DtaCopyMandant as key and a generic B3DataGroupItem as data, with no put response
   * declared for it.
   */
  public static final B3MessageQryRequest qryHaushaltReq = new B3MessageQryRequest(DtaMandantSKey02.class);
  public static final B3MessagePutRequest cpyManReq = new B3MessagePutRequest(DtaCopyMandant.class, B3DataGroupItem.class);

  /**
   * MeldeClientConfig has put and get by its own key. The put returns the keyed
   * DtaMeldeClientConfig and the get returns only the data part.
   */
  public static final B3MessagePutRequest putMclReq = new B3MessagePutRequest(DtaMeldeClientConfigPKey.class, DtaMeldeClientConfigData.class);
  public static final B3MessagePutResponse putMclResp = new B3MessagePutResponse(DtaMeldeClientConfig.class);
  public static final B3MessageGetRequest getMclReq = new B3MessageGetRequest(DtaMeldeClientConfigPKey.class);
  public static final B3MessageGetResponse getMclResp = new B3MessageGetResponse(DtaMeldeClientConfigData.class);

  /**
   * Put response for DtaThreadStepData, with no put request of that name in this class.
   */
  public static final B3MessagePutResponse putThreadStepResp = new B3MessagePutResponse(DtaThreadStepData.class);

  /**
   * Query keyed by DtaUTypePKey with no response named for it here.
   */
  public static final B3MessageQryRequest qryMusReq = new B3MessageQryRequest(DtaUTypePKey.class);

  /**
   * History header rows are selected through DtaHisSKey01 and written by DtaHisPKey. The put
   * echoes DtaHisData.
   */
  public static final B3MessageQryRequest qryHisReq = new B3MessageQryRequest(DtaHisSKey01.class);
  public static final B3MessageQryResponse qryHisResp = new B3MessageQryResponse(DtaHis.class, 1000);
  public static final B3MessagePutRequest putHisReq = new B3MessagePutRequest(DtaHisPKey.class, DtaHisData.class);
  public static final B3MessagePutResponse putHisResp = new B3MessagePutResponse(DtaHisData.class);

  /**
   * History details can be queried with the same DtaHisSKey01 filter used for headers, or for one
   * header by DtaHisPKey. qryHisDetailResp is the only detail response declared, and it holds
   * DtaHisDetail rows.
   */
  public static final B3MessageQryRequest qryHisDetailWhereReq = new B3MessageQryRequest(DtaHisSKey01.class);
  public static final B3MessageQryRequest qryHisDetailReq = new B3MessageQryRequest(DtaHisPKey.class);
  public static final B3MessageQryResponse qryHisDetailResp = new B3MessageQryResponse(DtaHisDetail.class, 1000);
  public static final B3MessagePutRequest putHisDetailReq = new B3MessagePutRequest(DtaHisDetailPKey.class, DtaHisDetailData.class);
  public static final B3MessagePutResponse putHisDetailResp = new B3MessagePutResponse(DtaHisDetailData.class);

  /**
   * Organisation units: get and put by DtaOrgEinheitPKey, list per client. Bereich entries further
   * down are listed per one of these units.
   */
  public static final B3MessageGetRequest getOrgReq = new B3MessageGetRequest(DtaOrgEinheitPKey.class);
  public static final B3MessageGetResponse getOrgResp = new B3MessageGetResponse(DtaOrgEinheitData.class);
  public static final B3MessagePutRequest putOrgReq = new B3MessagePutRequest(DtaOrgEinheitPKey.class, DtaOrgEinheitData.class);
  public static final B3MessagePutResponse putOrgResp = new B3MessagePutResponse(DtaOrgEinheitData.class);
  public static final B3MessageQryRequest qryOrgReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryOrgResp = new B3MessageQryResponse(DtaOrgEinheit.class, 1000);

  /**
   * Label types are listed per client. Label layouts are listed per label type key, and label
   * positions per layout key, giving a three-level chain.
   */
  public static final B3MessagePutRequest putEttReq = new B3MessagePutRequest(DtaEtiTypPKey.class, DtaEtiTypData.class);
  public static final B3MessagePutResponse putEttResp = new B3MessagePutResponse(DtaEtiTypData.class);
  public static final B3MessageQryRequest qryEttReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryEttResp = new B3MessageQryResponse(DtaEtiTyp.class, 1000);

  /**
   * Label layouts: the put returns the keyed DtaEtiLay, and the list is scoped to one
   * DtaEtiTypPKey.
   */
  public static final B3MessagePutRequest putEtlReq = new B3MessagePutRequest(DtaEtiLayPKey.class, DtaEtiLayData.class);
  public static final B3MessagePutResponse putEtlResp = new B3MessagePutResponse(DtaEtiLay.class);
  public static final B3MessageQryRequest qryEtlReq = new B3MessageQryRequest(DtaEtiTypPKey.class);
  public static final B3MessageQryResponse qryEtlResp = new B3MessageQryResponse(DtaEtiLay.class, 1000);

  /**
   * Label positions: the put echoes DtaEtiPosData, and the list is scoped to one DtaEtiLayPKey.
   */
  public static final B3MessagePutRequest putEtpReq = new B3MessagePutRequest(DtaEtiPosPKey.class, DtaEtiPosData.class);
  public static final B3MessagePutResponse putEtpResp = new B3MessagePutResponse(DtaEtiPosData.class);
  public static final B3MessageQryRequest qryEtpReq = new B3MessageQryRequest(DtaEtiLayPKey.class);
  public static final B3MessageQryResponse qryEtpResp = new B3MessageQryResponse(DtaEtiPos.class, 1000);

  /**
   * Bereich entries are read and written by their own key and listed per DtaOrgEinheitPKey, not
   * per client.
   */
  public static final B3MessageGetRequest getBereichReq = new B3MessageGetRequest(DtaBereichPKey.class);
  public static final B3MessageGetResponse getBereichResp = new B3MessageGetResponse(DtaBereichData.class);
  public static final B3MessagePutRequest putBereichReq = new B3MessagePutRequest(DtaBereichPKey.class, DtaBereichData.class);
  public static final B3MessagePutResponse putBereichResp = new B3MessagePutResponse(DtaBereichData.class);
  public static final B3MessageQryRequest qryBereichReq = new B3MessageQryRequest(DtaOrgEinheitPKey.class);
  public static final B3MessageQryResponse qryBereichResp = new B3MessageQryResponse(DtaBereich.class, 1000);

  /**
   * Layout definitions: get returns the data part, while put and list return the keyed
   * DtaLayoutDef.
   */
  public static final B3MessageGetRequest getLayoutDefReq = new B3MessageGetRequest(DtaLayoutDefPKey.class);
  public static final B3MessageGetResponse getLayoutDefResp = new B3MessageGetResponse(DtaLayoutDefData.class);
  public static final B3MessagePutRequest putLayoutDefReq = new B3MessagePutRequest(DtaLayoutDefPKey.class, DtaLayoutDefData.class);
  public static final B3MessagePutResponse putLayoutDefResp = new B3MessagePutResponse(DtaLayoutDef.class);
  public static final B3MessageQryRequest qryLayoutDefReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryLayoutDefResp = new B3MessageQryResponse(DtaLayoutDef.class, 1000);

  /**
   * Connections are read and written by DtaConnectionPKey and listed through DtaConnectionSKey01.
   */
  public static final B3MessageGetRequest getConnectionReq = new B3MessageGetRequest(DtaConnectionPKey.class);
  public static final B3MessageGetResponse getConnectionResp = new B3MessageGetResponse(DtaConnectionData.class);
  public static final B3MessagePutRequest putConnectionReq = new B3MessagePutRequest(DtaConnectionPKey.class, DtaConnectionData.class);
  public static final B3MessagePutResponse putConnectionResp = new B3MessagePutResponse(DtaConnectionData.class);
  public static final B3MessageQryRequest qryConnectionReq = new B3MessageQryRequest(DtaConnectionSKey01.class);
  public static final B3MessageQryResponse qryConnectionResp = new B3MessageQryResponse(DtaConnection.class, 1000);

  /**
   * Permissions are listed per user key. Their put request passes 1000 as the third argument,
   * where the other two put requests that pass one use 100.
   */
  public static final B3MessageGetRequest getPermReq = new B3MessageGetRequest(DtaPermPKey.class);
  public static final B3MessageGetResponse getPermResp = new B3MessageGetResponse(DtaPermData.class);
  public static final B3MessagePutRequest putPermReq = new B3MessagePutRequest(DtaPermPKey.class, DtaPermData.class, 1000);
  public static final B3MessagePutResponse putPermResp = new B3MessagePutResponse(DtaPermData.class);
  public static final B3MessageQryRequest qryPermReq = new B3MessageQryRequest(DtaUserPKey.class);
  public static final B3MessageQryResponse qryPermResp = new B3MessageQryResponse(DtaPerm.class, 1000);

  /**
   * AnlTab definitions are listed per client, and their fields are listed per AnlTab key just
   * below. Field puts answer with the keyed DtaAnlTabField.
   */
  public static final B3MessageGetRequest getAnlTabReq = new B3MessageGetRequest(DtaAnlTabPKey.class);
  public static final B3MessageGetResponse getAnlTabResp = new B3MessageGetResponse(DtaAnlTabData.class);
  public static final B3MessagePutRequest putAnlTabReq = new B3MessagePutRequest(DtaAnlTabPKey.class, DtaAnlTabData.class);
  public static final B3MessagePutResponse putAnlTabResp = new B3MessagePutResponse(DtaAnlTabData.class);
  public static final B3MessageQryRequest qryAnlTabReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryAnlTabResp = new B3MessageQryResponse(DtaAnlTab.class, 1000);

  /**
   * AnlTab fields: get and put by DtaAnlTabFieldPKey. The list takes the parent DtaAnlTabPKey.
   */
  public static final B3MessageGetRequest getAnlTabFieldsReq = new B3MessageGetRequest(DtaAnlTabFieldPKey.class);
  public static final B3MessageGetResponse getAnlTabFieldsResp = new B3MessageGetResponse(DtaAnlTabFieldData.class);
  public static final B3MessagePutRequest putAnlTabFieldsReq = new B3MessagePutRequest(DtaAnlTabFieldPKey.class, DtaAnlTabFieldData.class);
  public static final B3MessagePutResponse putAnlTabFieldsResp = new B3MessagePutResponse(DtaAnlTabField.class);
  public static final B3MessageQryRequest qryAnlTabFieldsReq = new B3MessageQryRequest(DtaAnlTabPKey.class);
  public static final B3MessageQryResponse qryAnlTabFieldsResp = new B3MessageQryResponse(DtaAnlTabField.class, 1000);

  /**
   * A put keyed by client whose data row and response are both DtaCountData.
   */
  public static final B3MessagePutRequest putDeleteReq = new B3MessagePutRequest(DtaMandantPKey.class, DtaCountData.class);
  public static final B3MessagePutResponse putDeleteResp = new B3MessagePutResponse(DtaCountData.class);

  /**
   * Generic Anl access: the key is a DtaReqContainer and the rows are generic B3DataGroupItem. The
   * list response passes 40, the smallest argument here apart from the count response's 1.
   */
  public static final B3MessageQryRequest qryAnlReq = new B3MessageQryRequest(DtaReqContainer.class);
  public static final B3MessageQryResponse qryAnlResp = new B3MessageQryResponse(B3DataGroupItem.class, 40);
  /**
   * Combo box values are selected through DtaComboBoxSKey and returned as DtaComboBox rows.
   */
  public static final B3MessageQryRequest qryAnlComboReq = new B3MessageQryRequest(DtaComboBoxSKey.class);
  public static final B3MessageQryResponse qryAnlComboResp = new B3MessageQryResponse(DtaComboBox.class, 1000);

  /**
   * Get and put for generic Anl data share the DtaReqContainer key and B3DataGroupItem payload
   * used by the list query above.
   */
  public static final B3MessageGetRequest getAnlReq = new B3MessageGetRequest(DtaReqContainer.class);
  public static final B3MessageGetResponse getAnlResp = new B3MessageGetResponse(B3DataGroupItem.class);
  public static final B3MessagePutRequest putAnlReq = new B3MessagePutRequest(DtaReqContainer.class, B3DataGroupItem.class);
  public static final B3MessagePutResponse putAnlResp = new B3MessagePutResponse(B3DataGroupItem.class);

  /**
   * Both the request and the response are typed with DtaServerMetaData, so the same class serves
   * as key and as answer.
   */
  public static final B3MessageGetRequest getMetaReq = new B3MessageGetRequest(DtaServerMetaData.class);
  public static final B3MessageGetResponse getMetaResp = new B3MessageGetResponse(DtaServerMetaData.class);

  /**
   * Support packages: get request and response share DtaSupportPackage. The upload put sends a
   * DtaSupportFileData row and answers with a generic B3DataGroupItem. The list is selected by a
   * DtaSupportPackageRequest.
   */
  public static final B3MessageGetRequest getSupportPackageReq = new B3MessageGetRequest(DtaSupportPackage.class);
  public static final B3MessageGetResponse getSupportPackageResp = new B3MessageGetResponse(DtaSupportPackage.class);
  public static final B3MessagePutResponse putSupportPackageResp = new B3MessagePutResponse(DtaSupportPackage.class);
  public static final B3MessagePutRequest putSupportPackageUploadReq = new B3MessagePutRequest(DtaSupportPackage.class, DtaSupportFileData.class);
  public static final B3MessagePutResponse putSupportPackageUploadResp = new B3MessagePutResponse(B3DataGroupItem.class);
  public static final B3MessageQryRequest qrySupportPackagesReq = new B3MessageQryRequest(DtaSupportPackageRequest.class);
  public static final B3MessageQryResponse qrySupportPackagesResp = new B3MessageQryResponse(DtaSupportPackage.class, 1000);

  /**
   * Bewegungen: the put uses a whole DtaBewegungen as its key and answers with
   * DtaBewegungenPutResponse. Both queries, one by a generic B3DataGroupItem and one by
   * DtaInvSKey01, return generic B3DataGroupItem rows.
   */
  public static final B3MessageGetRequest getBewKReq = new B3MessageGetRequest(DtaBewegungenPKey.class);
  public static final B3MessageGetResponse getBewKResp = new B3MessageGetResponse(DtaBewegungen.class);
  public static final B3MessagePutRequest putBewReq = new B3MessagePutRequest(DtaBewegungen.class, B3DataGroupItem.class);
  public static final B3MessagePutResponse putBewResp = new B3MessagePutResponse(DtaBewegungenPutResponse.class);
  public static final B3MessageQryRequest qryBewReq = new B3MessageQryRequest(B3DataGroupItem.class);
  public static final B3MessageQryResponse qryBewResp = new B3MessageQryResponse(B3DataGroupItem.class, 1000);
  public static final B3MessageQryRequest qryBewExpReq = new B3MessageQryRequest(DtaInvSKey01.class);
  public static final B3MessageQryResponse qryBewExpResp = new B3MessageQryResponse(B3DataGroupItem.class, 1000);

  /**
   * A second support-package put, keyed by DtaSupportPackage with a DtaMandantPKey as its data
   * row. Its list query takes a generic B3DataGroupItem and returns DtaSupportPackage rows.
   */
  public static final B3MessagePutRequest putSupPackageReq = new B3MessagePutRequest(DtaSupportPackage.class, DtaMandantPKey.class);
  public static final B3MessagePutResponse putSupPackageResp = new B3MessagePutResponse(DtaSupportPackage.class);
  public static final B3MessageQryRequest qrySupPackagesReq = new B3MessageQryRequest(B3DataGroupItem.class);
  public static final B3MessageQryResponse qrySupPackagesResp = new B3MessageQryResponse(DtaSupportPackage.class, 1000);

  /**
   * Download and file transfers each pair a dedicated request class with a dedicated response
   * class used as key and payload.
   */
  public static final B3MessageGetRequest getDownloadSuppReq = new B3MessageGetRequest(DtaDownloadSuppRequest.class);
  public static final B3MessageGetResponse getDownloadSuppResp = new B3MessageGetResponse(DtaDownloadSuppResponse.class);

  public static final B3MessageGetRequest getFileReq = new B3MessageGetRequest(DtaFileRequest.class);
  public static final B3MessageGetResponse getFileResp = new B3MessageGetResponse(DtaFileResponse.class);

  /**
   * Keyed by client, the answer comes back as a generic B3DataGroupItem.
   */
  public static final B3MessageGetRequest getCacheVersionReq = new B3MessageGetRequest(DtaMandantPKey.class);
  public static final B3MessageGetResponse getCacheVersionResp = new B3MessageGetResponse(B3DataGroupItem.class);

  /**
   * Journal entries are selected through DtaJournalSKey01. Their details are listed per
   * DtaJournalPKey as DtaJournalDetail rows.
   */
  public static final B3MessageQryRequest qryJournalReq = new B3MessageQryRequest(DtaJournalSKey01.class);
  public static final B3MessageQryResponse qryJournalResp = new B3MessageQryResponse(DtaJournal.class, 1000);
  public static final B3MessageQryRequest qryJournalDetailReq = new B3MessageQryRequest(DtaJournalPKey.class);
  public static final B3MessageQryResponse qryJournalDetailResp = new B3MessageQryResponse(DtaJournalDetail.class, 1000);

  /**
   * Query keyed by client with no response named for it in this class.
   */
  public static final B3MessageQryRequest qryBulkReq = new B3MessageQryRequest(DtaMandantPKey.class);

  /**
   * Despite its get prefix, getInvStatistikResp is a query response holding DtaInvStatistik rows
   * with argument 1000. It sits next to qryInvStatistikReq, which is keyed by DtaInvStatistikPKey.
   */
  public static final B3MessageQryRequest qryInvStatistikReq = new B3MessageQryRequest(DtaInvStatistikPKey.class);
  public static final B3MessageQryResponse getInvStatistikResp = new B3MessageQryResponse(DtaInvStatistik.class, 1000);

  /**
   * A get keyed by one AbiStamm key whose answer is a generic B3DataGroupItem.
   */
  public static final B3MessageGetRequest getInvCheckReq = new B3MessageGetRequest(DtaAbiStammPKey.class);
  public static final B3MessageGetResponse getInvCheckResp = new B3MessageGetResponse(B3DataGroupItem.class);

  /**
   * Photo keys are listed either per AbiStamm key or per client, with argument 100. Single photos
   * are fetched with a DtaInvFotoGetReq and stored by DtaInvFotoPKey.
   */
  public static final B3MessageQryRequest qryFotoAbiReq = new B3MessageQryRequest(DtaAbiStammPKey.class);
  public static final B3MessageQryRequest qryFotoReq = new B3MessageQryRequest(DtaMandantPKey.class);
  public static final B3MessageQryResponse qryFotoResp = new B3MessageQryResponse(DtaInvFotoPKey.class, 100);
  public static final B3MessageGetRequest getFotoReq = new B3MessageGetRequest(DtaInvFotoGetReq.class);
  public static final B3MessageGetResponse getFotoResp = new B3MessageGetResponse(DtaInvFotoGetResp.class);
  public static final B3MessagePutRequest putFotoReq = new B3MessagePutRequest(DtaInvFotoPKey.class, DtaInvFotoPutReq.class);
  public static final B3MessagePutResponse putFotoResp = new B3MessagePutResponse(DtaInvFotoPutResp.class);

  /**
   * Temporary photos are listed per Gang key, and the rows are DtaZaehlListePKey keys. The get and
   * put responses reuse DtaInvFotoGetResp and DtaInvFotoPutResp from the permanent photo messages.
   */
  public static final B3MessageQryRequest qryFotoTmpReq = new B3MessageQryRequest(DtaGangPKey.class);
  public static final B3MessageQryResponse qryFotoTmpResp = new B3MessageQryResponse(DtaZaehlListePKey.class, 100);
  public static final B3MessageGetRequest getFotoTmpReq = new B3MessageGetRequest(DtaInvFotoTmpGetReq.class);
  public static final B3MessageGetResponse getFotoTmpResp = new B3MessageGetResponse(DtaInvFotoGetResp.class);
  public static final B3MessagePutRequest putFotoTmpReq = new B3MessagePutRequest(DtaZaehlListePKey.class, DtaInvFotoTmpPutReq.class);
  public static final B3MessagePutResponse putFotoTmpResp = new B3MessagePutResponse(DtaInvFotoPutResp.class);

  /**
   * Builds a fresh query request typed like the template by passing the runtime class of the
   * template's sKey to the one-argument constructor. Only the class is taken from the template,
   * not its sKey object. Each listener is then added in the order given; with no listeners the
   * bare request is returned, and the template is only read.
   */
  public static B3MessageQryRequest newQryReq(B3MessageQryRequest template, B3MessageListener... listenerList) {
    // getClass() on a null sKey would throw NullPointerException, so the template must hold a key
    // object. Because the runtime class is used, a subclass instance in the template yields a
    // request of that subclass type.
    B3MessageQryRequest req = new B3MessageQryRequest(template.sKey.getClass());
    // A null array passed explicitly as listenerList would throw NullPointerException in this
    // loop.
    for (B3MessageListener l : listenerList)
      req.addMessageListener(l);
    return req;
  }

  /**
   * Rebuilds a query response from the runtime class of row 0 and the length of the template's
   * zeile array, always passing false as the third argument. Example: a template whose row 0 is a
   * DtaInv and whose zeile array has 100 slots gives new B3MessageQryResponse(DtaInv.class, 100,
   * false). Row 0 must be non-null, or getClass() throws.
   */
  public static B3MessageQryResponse newQryResp(B3MessageQryResponse template) {
    return new B3MessageQryResponse(template.getZeile(0).getClass(), template.zeile.length, false);
  }

  /**
   * Same pattern as newQryReq, but typed from the runtime class of the template's pKey. Listeners
   * are attached only to the new request, never to the shared template.
   */
  public static B3MessageGetRequest newGetReq(B3MessageGetRequest template, B3MessageListener... listenerList) {
    B3MessageGetRequest req = new B3MessageGetRequest(template.pKey.getClass());
    for (B3MessageListener l : listenerList)
      req.addMessageListener(l);
    return req;
  }

  /**
   * Builds a new get response from the runtime class of the template's data object. A null data
   * field would make getClass() throw NullPointerException.
   */
  public static B3MessageGetResponse newGetResp(B3MessageGetResponse template) {
    return new B3MessageGetResponse(template.data.getClass());
  }

  /**
   * Builds a new put request from the runtime classes of row 0's key and data objects plus the
   * template's getMaxZeilen(), passing false as the fourth argument. Example: copying putInvReq
   * yields key class DtaInvPKey, data class DtaInvData and whatever maximum that template reports.
   * Both row-0 objects must be non-null.
   */
  public static B3MessagePutRequest newPutReq(B3MessagePutRequest template, B3MessageListener... listenerList) {
    B3MessagePutRequest req = new B3MessagePutRequest(template.getPKeyZeile(0).getClass(), template.getDataZeile(0).getClass(), template.getMaxZeilen(), false);
    // The copy's count is set to 1 before any listener is attached, regardless of the count held
    // by the template.
    req.count.setContent(1);
    for (B3MessageListener l : listenerList)
      req.addMessageListener(l);
    return req;
  }

  /**
   * Same as newGetResp for put responses: the copy is typed from the runtime class of the
   * template's data object, which must not be null.
   */
  public static B3MessagePutResponse newPutResp(B3MessagePutResponse template) {
    return new B3MessagePutResponse(template.data.getClass());
  }
}
