package com.android.vivino.jsonModels;

/**
 * The body of a failed call, e.g. {"error": {"code": "not_enough_inventory", "message": "..."}}.
 */
public class ErrorResponse {

    private ErrorDetail error;

    public ErrorDetail getError() {
        return error;
    }

    public static class ErrorDetail {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
