/*
 * Test controller whose endpoints each exercise one piece of the host's web setup: argument
 * binding, enum conversion, paging headers, JSON output, exception-driven error replies,
 * transaction flags and sessions.
 */
package example;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpSession;

import com.repository.demo.DemoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.exception.AbstractException;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController {

	public enum Level {
		/**
		 * HIGH overrides toString, but level() returns name(), so the reply is HIGH and not the
		 * toString text.
		 */
		LOW, HIGH {
			@Override
			public String toString() {
				return "high!";
			}
		}
	}

	static class OutOfStockException extends AbstractException {
		OutOfStockException(String item) {
			// Passes the message, the HTTP status 409 and the item as arguments; the test expects
			// a 409 reply whose description differs from this message text.
			super("out of stock: " + item, 409, item);
		}
	}

	private final DemoService demoService;

	public DemoController(DemoService demoService) {
		this.demoService = demoService;
	}

	@GetMapping("/size")
	public String size(Dimension dimension) {
		// With no width or height parameters this is null, as the test on the extra port expects
		// with none.
		return dimension == null ? "none" : dimension.width + "x" + dimension.height;
	}

	@GetMapping("/level")
	public String level(@RequestParam("level") Level level) {
		return level.name();
	}

	@GetMapping("/items")
	public Page<String> items(Pageable pageable) {
		// Two items with a fixed total of 42, so the paging headers report 42 whatever page is
		// asked for.
		return new PageImpl<>(Arrays.asList("a", "b"), pageable, 42);
	}

	@GetMapping("/user")
	public UserDetails user() {
		return new User("alice", "secret", Collections.emptyList());
	}

	@GetMapping("/buy")
	public String buy(@RequestParam String item) {
		throw new OutOfStockException(item);
	}

	@GetMapping("/tx")
	public String tx() {
		return demoService.getReadOnly() + "," + demoService.saveReadOnly();
	}

	@GetMapping("/session")
	public String session(HttpSession session) {
		session.setAttribute("seen", true);
		return "ok";
	}
}
