/*
 * Exposes one HTTP endpoint for each PokerModule operation, passing the request parameters
 * straight to the module call and returning its result as the response body. Spring keeps one
 * controller instance, so every request and every client work on the same PokerModule. Most
 * endpoints catch IllegalArgumentException and InternalPokerException and rethrow them as
 * PokerServiceException, keeping the original message and exception class name, and
 * PokerExceptionHandler turns that into a 400 response. The controller enforces no order of calls
 * between endpoints; any such rule is left to PokerModule.
 */
package com.generic.oce.services.poker.rest.pokerrest;

import com.syveno.generic.poker.jni.InternalPokerException;
import com.syveno.generic.poker.jni.PageInformation;
import com.syveno.generic.poker.jni.PokerModule;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PokerController {

    /**
     * Built together with the controller bean while the Spring context starts, which happens only
     * after PokerRestApplication.main has loaded the native libraries.
     */
    private PokerModule pokerModule = new PokerModule();

    /**
     * Every parameter is required, so Spring rejects a request with a missing or unconvertible
     * value, such as memorySize=abc, with a 400 before init runs.
     */
    @PostMapping("/init")
    void init(
            @RequestParam("memorySize") long memorySize,
            @RequestParam("workingDirectoryPathname") String workingDirectoryPathname,
            @RequestParam("workingDirectorySize") long workingDirectorySize,
            @RequestParam("activatedInterpreters") int activatedInterpreters,
            @RequestParam("productName") String productName,
            @RequestParam("sharedDirectoryPathname") String sharedDirectoryPathname
    ) throws PokerServiceException {
        try {
            pokerModule.init(memorySize, workingDirectoryPathname, workingDirectorySize, activatedInterpreters, productName, sharedDirectoryPathname);
        } catch (IllegalArgumentException | InternalPokerException e) {
            // The canonical class name lets a client tell an argument error
            // (java.lang.IllegalArgumentException) from a module failure
            // (com.syveno.generic.poker.jni.InternalPokerException), even though both arrive with
            // status 400.
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/destroy")
    void destroy(
    ) {
        // Nothing is caught here, so a runtime failure from destroy bypasses PokerExceptionHandler
        // and goes to Spring's default error handling.
        pokerModule.destroy();
    }

    @PostMapping("/initAnalyzer")
    void initAnalyzer(
            @RequestParam("memorySize") long memorySize
    ) throws PokerServiceException {
        try {
            pokerModule.initAnalyzer(memorySize);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/openSession")
    void openSession(
            @RequestParam("inputFilename") String inputFilename
    ) throws PokerServiceException {
        try {
            pokerModule.openSession(inputFilename);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/closeSession")
    void closeSession(
    ) throws PokerServiceException {
        try {
            // Only InternalPokerException is wrapped here; an IllegalArgumentException would pass
            // through to Spring's default handling instead of becoming a PokerServiceException.
            pokerModule.closeSession();
        } catch (InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @GetMapping("/isSessionOpened")
    boolean isSessionOpened(
    ) {
        // Returned as a JSON true or false with no exception translation.
        return pokerModule.isSessionOpened();
    }

    @PostMapping("/openAnalyzeSession")
    void openAnalyzeSession(
            @RequestParam("xResolutionInDpi") int xResolutionInDpi,
            @RequestParam("yResolutionInDpi") int yResolutionInDpi,
            @RequestParam("defaultPageWidth") long defaultPageWidth,
            @RequestParam("defaultPageLength") long defaultPageLength
    ) throws PokerServiceException {
        try {
            pokerModule.openAnalyzeSession(xResolutionInDpi, yResolutionInDpi, defaultPageWidth, defaultPageLength);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/closeAnalyzeSession")
    void closeAnalyzeSession(
    ) throws InternalPokerException {
        // InternalPokerException is declared rather than wrapped, so it reaches Spring's default
        // error handling and not PokerExceptionHandler's 400 response.
        pokerModule.closeAnalyzeSession();
    }

    @GetMapping("/recognizeFormat")
    int recognizeFormat(
    ) throws PokerServiceException {
        try {
            // The int from the module is sent back as a bare JSON number; the controller does not
            // interpret it.
            return pokerModule.recognizeFormat();
        } catch (InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @GetMapping("/analyzeUntilPage")
    int analyzeUntilPage(
            @RequestParam("pageNumber") int pageNumber
    ) throws PokerServiceException {
        try {
            return pokerModule.analyzeUntilPage(pageNumber);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @GetMapping("/isCompletelyAnalyzed")
    boolean isCompletelyAnalyzed(
    ) throws PokerServiceException {
        try {
            return pokerModule.isCompletelyAnalyzed();
        } catch (InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    /**
     * The returned PageInformation goes through Spring's message conversion, so its readable
     * properties become the fields of the JSON body.
     */
    @GetMapping("/getPageInformation")
    PageInformation getPageInformation(
            @RequestParam("pageNumber") int pageNumber
    ) throws PokerServiceException {
        try {
            return pokerModule.getPageInformation(pageNumber);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @GetMapping("/interpretForThumbnail")
    int interpretForThumbnail(
            @RequestParam("color") boolean color,
            @RequestParam("gammaCorrection") int gammaCorrection
    ) throws PokerServiceException {
        try {
            return pokerModule.interpretForThumbnail(color, gammaCorrection);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    /**
     * The controller checks none of the four values; any IllegalArgumentException the module
     * raises for them is turned into a 400 below.
     */
    @PostMapping("/rasterizeForThumbnail")
    void rasterizeForThumbnail(
            @RequestParam("pageNumber") int pageNumber,
            @RequestParam("outputFilename") String outputFilename,
            @RequestParam("thumbnailQuality") int thumbnailQuality,
            @RequestParam("thumbnailSize") int thumbnailSize
    ) throws PokerServiceException {
        try {
            pokerModule.rasterizeForThumbnail(pageNumber, outputFilename, thumbnailQuality, thumbnailSize);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/loadPenPatternFilename")
    void loadPenPatternFilename(
            @RequestParam("filename") String filename
    ) throws PokerServiceException {
        try {
            pokerModule.loadPenPatternFilename(filename);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    /**
     * The four setters share one Java name and are told apart by parameter type and path; this one
     * reads the key from the request parameter 'key', while the long, boolean and string setters
     * read it from 'name'.
     */
    @PostMapping("/setIntParameter")
    void setParameter(
            @RequestParam("key") String key,
            @RequestParam("value") int value
    ) throws PokerServiceException {
        try {
            pokerModule.setParameter(key, value);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/setLongParameter")
    void setParameter(
            @RequestParam("name") String name,
            @RequestParam("value") long value
    ) throws PokerServiceException {
        try {
            pokerModule.setParameter(name, value);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    /**
     * Spring's boolean conversion also accepts forms such as 'yes', 'on' or '1' for true and 'no',
     * 'off' or '0' for false.
     */
    @PostMapping("/setBooleanParameter")
    void setParameter(
            @RequestParam("name") String name,
            @RequestParam("value") boolean value
    ) throws PokerServiceException {
        try {
            pokerModule.setParameter(name, value);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    /**
     * The value arrives in a parameter named 'Value' with a capital V, unlike the other setters;
     * request parameter names are matched case-sensitively, so 'value' here leaves it missing and
     * gives a 400.
     */
    @PostMapping("/setStringParameter")
    void setParameter(
            @RequestParam("name") String name,
            @RequestParam("Value") String value
    ) throws PokerServiceException {
        try {
            pokerModule.setParameter(name, value);
        } catch (IllegalArgumentException | InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/notifyInputFileComplete")
    void notifyInputFileComplete(
    ) throws PokerServiceException {
        try {
            pokerModule.notifyInputFileComplete();
        } catch (InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    @PostMapping("/setAbortFlag")
    void setAbortFlag(
    ) throws PokerServiceException {
        try {
            pokerModule.setAbortFlag();
        } catch (InternalPokerException e) {
            throw new PokerServiceException(e.getMessage(), e.getClass().getCanonicalName());
        }
    }

    /**
     * Like isSessionOpened and destroy, this endpoint wraps nothing, so any runtime exception from
     * the module falls to Spring's default error handling.
     */
    @GetMapping("/getProgressStatus")
    int getProgressStatus(
    ) {
        return pokerModule.getProgressStatus();
    }

}
