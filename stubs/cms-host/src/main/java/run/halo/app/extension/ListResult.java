// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

import java.util.Iterator;
import java.util.List;

import org.springframework.data.domain.Page;

/** One page of items, with 1-based page numbers. */
public class ListResult<T> implements Iterable<T> {

    private final int page;
    private final int size;
    private final long total;
    private final List<T> items;

    public ListResult(int page, int size, long total, List<T> items) {
        this.page = page;
        this.size = size;
        this.total = total;
        this.items = items;
    }

    public static <T> ListResult<T> fromPage(Page<T> page) {
        return new ListResult<>(page.getNumber() + 1, page.getSize(), page.getTotalElements(),
            page.getContent());
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public long getTotal() {
        return total;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean hasNext() {
        return size > 0 && (long) page * size < total;
    }

    public boolean hasPrevious() {
        return page > 1;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
