/*
 * Catches validation exceptions raised while handling requests and answers with a
 * ZjsResponseEntity whose body joins the error messages and whose code is always "2001". Binding
 * failures from MethodArgumentNotValidException go through the first handler, and every other
 * ValidationException, including ConstraintViolationException, goes through the second.
 */
package org.springframework.boot.autoconfigure.zjs.advice;

import com.zjs.mic.entity.ZjsResponseEntity;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;

import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * @ControllerAdvice：通过使用@ExceptionHandler、@InitBinder、@ModelAttribute注解的方法，适用于所有使用@RequestMapping注解的方法
 * @ResponseBody：表示该方法的返回结果直接写入 HTTP response body 中，一般在异步获取数据时使用，简单来说：@ResponseBody注解该方法后，这个方法返回的数据不是方向跳转页面，而是直接在http响应体中返回
 */
@ControllerAdvice
public class ExceptionControllerAdvice {

    /**
     * Collects every field and object error of the failed binding result, not only the first one.
     */
    @ExceptionHandler({MethodArgumentNotValidException.class})
    @ResponseBody
    public ZjsResponseEntity<String> bindMethodArgumentNotValidExceptionHandler(MethodArgumentNotValidException ex) {

        BindingResult bindingResult = ex.getBindingResult();

        List<ObjectError> errors = bindingResult.getAllErrors();

        StringBuilder buffer = new StringBuilder();

        for (ObjectError error : errors) {
            // Each message is followed by a space, so two errors "a" and "b" give "a b " with a
            // trailing space, and no errors give an empty string.
            buffer.append(error.getDefaultMessage()).append(" ");
        }
        return new ZjsResponseEntity(buffer.toString(), "2001");
    }


    /**
     * ConstraintViolationException 继承了 ValidationException，所以使用 ValidationException 统一处理参数校验异常。
     */
    @ExceptionHandler(ValidationException.class)
    @ResponseBody
    public ZjsResponseEntity<String> bindUnexpectedTypeExceptionHandler(ValidationException ex) {

        // Each violated constraint carries one message, and these are joined the same way as the
        // binding errors above, in the Set's iteration order.
        if (ex instanceof ConstraintViolationException) {

            Set<ConstraintViolation<?>> constraintViolations = ((ConstraintViolationException) ex).getConstraintViolations();

            StringBuilder buffer = new StringBuilder();

            for (ConstraintViolation<?> error : constraintViolations) {
                buffer.append(error.getMessage()).append(" ");
            }

            return new ZjsResponseEntity(buffer.toString(), "2001");
        }

        // Any other ValidationException falls back to its own localized message.
        return new ZjsResponseEntity(ex.getLocalizedMessage(), "2001");
    }



}
