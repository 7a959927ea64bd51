package de.ixnovo.Kai.server.aspects;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.annotations.Journal;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

/**
 * Für alle Dienste aus dem package de.ixnovo.Kai.server.services wird der Aspect
 * geprüft und bei @Journal -Annotation wird dieser ausgeführt.<br>
 * Es wird die Service-Methode ausgeführt und ein Eintrag im Journal erzeugt.<br>
 * Über den msg-Parameter der Annotation lässt sich die Journalisierung beeinflussen.<br>
 * Er wird als SpEL-Ausdruck auf das MaBu-Objekt angewendet (Rückgabewert oder Parameter an Position evalidx).
 */
@Aspect
@Order(value = 1)
@Configuration
public class JournalAspect {
    /**
     * Order 1 runs inside the order-0 aspects, so journalling happens within the transaction and
     * delay advice.
     */
    @Autowired
    private ServiceProvider serviceProvider;

    /**
     * Aufruftiefe verschachtelter @Journal-Methoden im aktuellen Thread.<br>
     * Journalisiert wird nur auf der äußersten Ebene.
     */
    private ThreadLocal<Integer> journalCount = new ThreadLocal<>();

    @Around("execution(* de.ixnovo.Kai.server.services..*(..)) && @annotation(de.ixnovo.Kai.server.annotations.Journal)")
    public Object doJournal(ProceedingJoinPoint pjp) throws Throwable {
        Object result = null;
        try {
            // Äußerste Ebene, journalisieren.
            if (journalCount.get() == null) {
                journalCount.set(1);

                MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
                Journal journal = methodSignature.getMethod().getAnnotation(Journal.class);

                List<Class<?>> paramClassList = new ArrayList<>(); // Quellparameter + RetVal + String in eine Liste schieben
                for (Class<?> c : methodSignature.getParameterTypes()) paramClassList.add(c);
                Class<?> returnType = methodSignature.getReturnType();
                // For a void method the signature reports void.class, not Void.class, so this test
                // still adds it to the list.
                if (returnType != null && returnType != Void.class)
                    paramClassList.add(returnType);
                paramClassList.add(String.class); // für msg

                // Copied into an ArrayList because the result and msg are appended later;
                // Arrays.asList alone is fixed-size.
                List<Object> paramList = new ArrayList<>(Arrays.asList(pjp.getArgs()));

                try {
                    // The method runs before any logging, so a failed call is journalled with rc
                    // 99 and the cause's message.
                    result = pjp.proceed();

                    MaBu msgObj = null;
                    if (journal.evalidx() != -1) {
                        // A MaBu result takes precedence over the argument at evalidx; a missing
                        // or non-MaBu argument there leaves msgObj null.
                        if (result instanceof MaBu mabuResult) msgObj = mabuResult;
                        else if (journal.evalidx() < paramList.size()
                                && paramList.get(journal.evalidx()) instanceof MaBu mabuArg) msgObj = mabuArg;
                    }

                    if (returnType != null && returnType != Void.class) paramList.add(result);

                    // msg per SpEL auf msgObj auswerten.
                    String msg = "";
                    if (!journal.msg().isEmpty()) {
                        if (msgObj != null) {
                            ExpressionParser expressionParser = new SpelExpressionParser();
                            // Read-only data binding limits the SpEL msg to reading properties of
                            // msgObj.
                            EvaluationContext context = SimpleEvaluationContext.forReadOnlyDataBinding().build();
                            Expression expression = expressionParser.parseExpression(journal.msg());
                            msg = String.valueOf(expression.getValue(context, msgObj));
                        } else {
                            // Without an object to evaluate against, msg is logged as literal
                            // text.
                            msg = journal.msg();
                        }
                    }
                    paramList.add(msg);

                    defaultLog(paramList, journal.tac(), journal.opc(), msgObj, 0, msg);
                } catch (Throwable t) {
                    Throwable cause = B2Utils.getCause(t);
                    defaultLog(paramList, journal.tac(), journal.opc(), null, 99, cause.getMessage());
                    throw t;
                }
            } else {
                // Auf Ebene n+1, ebene hoch zählen und nur die Methode aufrufen
                journalCount.set(journalCount.get() + 1);
                result = pjp.proceed();
            }
        } finally {
            // Runs on both levels; reaching 0 removes the ThreadLocal so the next call on a pooled
            // thread counts as outermost again.
            journalCount.set(journalCount.get() - 1);
            if (journalCount.get() == 0) {
                journalCount.remove();
            }
        }
        return result;
    }

    /**
     * Takes the first mandant and buckr among the MaBu values and the last User seen before all
     * three are set, scanning arguments, then result, then msg.
     */
    private void defaultLog(List<Object> paramList, String tac, String opc, MaBu newValue, int rc, String msg) throws ServiceException {
        // A null exception message is logged as "NULL".
        if (msg == null) msg = "NULL";

        String mandant = null, buckr = null;
        User user = null;
        for (Object o : paramList) {
            if (o instanceof MaBu mabu) {
                if (mandant == null) mandant = mabu.getMandant();
                if (buckr == null) buckr = mabu.getBuckr();
            } else if (o instanceof User) {
                user = (User) o;
            }

            if (mandant != null && buckr != null && user != null) break;
        }

        serviceProvider.getJournalService().log(tac, opc, mandant, buckr, user, null, newValue, rc, msg);
    }
}
