/*
 * Streams asset records for a criterion map, fetching them page by page from the asset service and
 * wrapping each in an already initialized AnlageWrapper. The constructor loads the dialog tableau
 * and its field definitions once, and every wrapper produced shares them. Each iterator starts a
 * new query at the first page. Progress goes to the listener after every hundredth record.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class Anlagen {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final AnlTab anlTab;
    private final Map<String,Object> suchkriterium;
    private final List<String> order;
    private final ProgressListener listener;

    /**
     * Only fields selected by the XPath filter, those flagged as primary key or as query display,
     * so the wrappers carry just these fields.
     */
    private final List<AnlTabFeldDef> atfdList;

    /**
     * Shared by all iterators of this instance, so the count keeps rising across repeated
     * getAnlagen calls.
     */
    private int processRecordCount = 0;

    public Anlagen(final ServiceProvider serviceProvider, final User user, final Buchungskreis buckr, final Map<String,Object> suchkriterium, final List<String> order, final ProgressListener listener) throws ServiceException {
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.suchkriterium = suchkriterium;
        this.order = order;
        this.listener = listener;

        /*
         * Anlagentableau lesen
         */
        this.anlTab = serviceProvider.getAnlagenTableauService().getDialogTableau(user, buckr);
        // Without a tableau there is neither an applid nor a field list, so construction fails
        // here.
        if(this.anlTab == null)
            throw new ServiceException("Dialogtableau nicht gefunden.");

        /*
         * Tableau-Maske lesen
         */
        this.atfdList = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user, buckr, anlTab, "//feld[@isPKey='X'] | //feld[@isQueryDisplay='X']", false);

    }

    /**
     * Sequential stream; each traversal creates a new AnlageIterator and so re-runs the query from
     * the first page.
     */
    public Stream<AnlageWrapper> getAnlagen() {
        return StreamSupport.stream(new Iterable<AnlageWrapper>() {
            @Override
            public Iterator<AnlageWrapper> iterator() { return new AnlageIterator(); }
        }.spliterator(), false);
    }

    /**
     * Keeps one record of lookahead in nextAnl, so hasNext needs no service call; a new page is
     * requested only when the buffered queue is empty.
     */
    private class AnlageIterator implements Iterator<AnlageWrapper> {
        private Queue<Map<String,Object>> queue;
        private Map<String,Object> currAnl;
        private Map<String,Object> nextAnl;

        public AnlageIterator() {
            fillQueue();
            nextAnl = queue.poll();
        }

        /**
         * Requests up to 40 records, passing the "__TOKEN" value of nextAnl as the continuation
         * token; on the first call nextAnl is null, so the query starts at the beginning. A token
         * of "__EOL" marks the last page, so an empty queue is used instead and iteration ends.
         * ServiceException is wrapped in RuntimeException because Iterator methods cannot throw
         * checked exceptions.
         */
        private void fillQueue() {
            try {
                String token = nextAnl == null ? null : (String)nextAnl.get("__TOKEN");
                if("__EOL".equals(token)) {
                    queue = new ArrayDeque<>();
                } else {
                    queue = new ArrayDeque<>(serviceProvider.getAnlagenService().getAnlagen(user, buckr, suchkriterium, order, token,40));
                }
            } catch(ServiceException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean hasNext() {
            return nextAnl != null;
        }

        @Override
        public AnlageWrapper next() {
            currAnl = nextAnl;
            // Here nextAnl still holds the record about to be returned, the last one of the
            // current page, so its token drives the request for the next page.
            if(nextAnl != null && queue.isEmpty())
                fillQueue();
            nextAnl = queue.poll();

            processRecordCount++;
            // The listener fires on the 100th, 200th and so on record, with -1 passed as the
            // total.
            if(processRecordCount%100 == 0)
                listener.onProgress(null, processRecordCount, -1);

            // Concatenates the trimmed primary-key values in definition order, which is the layout
            // AnlageWrapper.init() slices by field length.
            StringBuilder anlkey = new StringBuilder();
            for(AnlTabFeldDef atfd : atfdList) {
                Object value = currAnl.get(atfd.getFieldname());
                if(value instanceof String)
                    value = ((String)value).trim();
                if(Boolean.TRUE.equals(atfd.getIspkey())) {
                    anlkey.append(value);
                }
            }

            // init(currAnl) fills the wrapper from the row already at hand, so no second service
            // call is made per record.
            return new AnlageWrapper(serviceProvider, user, buckr, anlTab.getApplid(), anlkey.toString(), atfdList).init(currAnl);
        }
    }
}
