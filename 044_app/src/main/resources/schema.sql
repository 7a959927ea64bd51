-- Schema of the ecommerce module (PostgreSQL). Table and column names follow the entities:
-- plural snake_case tables, snake_case columns, JSON columns as jsonb.

CREATE TABLE IF NOT EXISTS product_categories (
    id BIGSERIAL PRIMARY KEY,
    parent_id BIGINT REFERENCES product_categories (id),
    name VARCHAR(255) NOT NULL,
    slug VARCHAR(255),
    sort_order INT,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS products (
    id BIGSERIAL PRIMARY KEY,
    handle VARCHAR(100) UNIQUE,
    title VARCHAR(255) NOT NULL,
    description TEXT,
    cover_image_url VARCHAR(512),
    product_type VARCHAR(32) NOT NULL,
    spec_definition JSONB,
    category_id BIGINT REFERENCES product_categories (id),
    status VARCHAR(32) NOT NULL,
    external_link_url VARCHAR(2048),
    external_link_button_text VARCHAR(255),
    min_price NUMERIC(19, 2),
    max_price NUMERIC(19, 2),
    min_original_price NUMERIC(19, 2),
    max_original_price NUMERIC(19, 2),
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS product_descriptions (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL UNIQUE REFERENCES products (id),
    content TEXT
);

CREATE TABLE IF NOT EXISTS product_images (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL REFERENCES products (id),
    image_url VARCHAR(512) NOT NULL,
    sort_order INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS product_variants (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL REFERENCES products (id),
    spec_values JSONB,
    price NUMERIC(19, 2) NOT NULL,
    original_price NUMERIC(19, 2),
    pricing_type VARCHAR(32) NOT NULL DEFAULT 'FIXED',
    track_inventory BOOLEAN NOT NULL DEFAULT FALSE,
    stock INT NOT NULL DEFAULT 0,
    max_per_order INT,
    max_per_user INT,
    sku_code VARCHAR(100),
    barcode VARCHAR(100),
    is_shipping_required BOOLEAN,
    weight_g INT,
    length_mm INT,
    width_mm INT,
    height_mm INT,
    image_url VARCHAR(512),
    status VARCHAR(32) NOT NULL,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS product_spec_templates (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL UNIQUE,
    spec_values JSONB,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS customers (
    id BIGSERIAL PRIMARY KEY,
    user_id VARCHAR(255) UNIQUE,
    first_name VARCHAR(100),
    last_name VARCHAR(100),
    email VARCHAR(255),
    avatar VARCHAR(512),
    phone VARCHAR(50),
    note TEXT,
    accepts_marketing BOOLEAN NOT NULL DEFAULT FALSE,
    orders_count INT NOT NULL DEFAULT 0,
    total_spent NUMERIC(19, 2) NOT NULL DEFAULT 0,
    type VARCHAR(32) NOT NULL,
    status VARCHAR(32) NOT NULL,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now(),
    last_order_at TIMESTAMPTZ,
    last_seen_at TIMESTAMPTZ
);
-- One guest row per e-mail (case-insensitive); concurrent guest checkouts rely on it.
CREATE UNIQUE INDEX IF NOT EXISTS customers_guest_email_uk
    ON customers (lower(email)) WHERE type = 'GUEST';

CREATE TABLE IF NOT EXISTS user_addresses (
    id BIGSERIAL PRIMARY KEY,
    customer_id BIGINT NOT NULL REFERENCES customers (id),
    first_name VARCHAR(100),
    last_name VARCHAR(100),
    contact_phone VARCHAR(50),
    province VARCHAR(100),
    province_code VARCHAR(32),
    city VARCHAR(100),
    city_code VARCHAR(32),
    district VARCHAR(100),
    district_code VARCHAR(32),
    street_address VARCHAR(255),
    postal_code VARCHAR(32),
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS sales_channels (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    code VARCHAR(64) NOT NULL UNIQUE,
    is_default BOOLEAN NOT NULL DEFAULT FALSE,
    is_enabled BOOLEAN NOT NULL DEFAULT TRUE,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);
-- The storefront channel that checkouts and admin orders fall back to.
INSERT INTO sales_channels (name, code, is_default, is_enabled)
VALUES ('Online store', 'online-store', TRUE, TRUE)
ON CONFLICT (code) DO NOTHING;

CREATE TABLE IF NOT EXISTS cart_items (
    id BIGSERIAL PRIMARY KEY,
    customer_id BIGINT NOT NULL REFERENCES customers (id),
    product_variant_id BIGINT NOT NULL REFERENCES product_variants (id),
    quantity INT NOT NULL CHECK (quantity > 0),
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now(),
    UNIQUE (customer_id, product_variant_id)
);

CREATE TABLE IF NOT EXISTS orders (
    id BIGSERIAL PRIMARY KEY,
    order_code VARCHAR(64) NOT NULL UNIQUE,
    customer_id BIGINT NOT NULL REFERENCES customers (id),
    sales_channel_id BIGINT REFERENCES sales_channels (id),
    status VARCHAR(32) NOT NULL,
    payment_status VARCHAR(32) NOT NULL,
    fulfillment_status VARCHAR(32) NOT NULL,
    refund_status VARCHAR(32),
    subtotal_amount NUMERIC(19, 2),
    discount_amount NUMERIC(19, 2),
    shipping_amount NUMERIC(19, 2),
    total_amount NUMERIC(19, 2),
    payable_amount NUMERIC(19, 2),
    paid_amount NUMERIC(19, 2),
    paid_at TIMESTAMPTZ,
    fulfilled_at TIMESTAMPTZ,
    auto_confirm_at TIMESTAMPTZ,
    confirm_at TIMESTAMPTZ,
    expire_at TIMESTAMPTZ,
    guest_access_token_hash VARCHAR(128),
    shipping_address JSONB,
    customer_notes TEXT,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now(),
    deleted_at TIMESTAMPTZ
);

CREATE TABLE IF NOT EXISTS order_items (
    id BIGSERIAL PRIMARY KEY,
    order_id BIGINT NOT NULL REFERENCES orders (id),
    product_id BIGINT,
    product_variant_id BIGINT REFERENCES product_variants (id),
    item_title VARCHAR(255),
    item_image_url VARCHAR(512),
    unit_price NUMERIC(19, 2),
    quantity INT NOT NULL,
    subtotal NUMERIC(19, 2),
    discount_amount NUMERIC(19, 2),
    fulfilled_quantity INT NOT NULL DEFAULT 0,
    refunded_quantity INT NOT NULL DEFAULT 0,
    product_variant_snapshot JSONB,
    subscription_metadata JSONB
);

CREATE TABLE IF NOT EXISTS order_timelines (
    id BIGSERIAL PRIMARY KEY,
    order_id BIGINT NOT NULL,
    event_type VARCHAR(64) NOT NULL,
    category VARCHAR(32),
    from_status VARCHAR(32),
    to_status VARCHAR(32),
    message TEXT,
    payload JSONB,
    operator VARCHAR(255),
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS payment_methods (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description TEXT,
    provider VARCHAR(64) NOT NULL,
    scene VARCHAR(64),
    config JSONB,
    sales_channel_id BIGINT REFERENCES sales_channels (id),
    is_enabled BOOLEAN NOT NULL DEFAULT TRUE,
    sort_order INT NOT NULL DEFAULT 0,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS payment_sessions (
    id BIGSERIAL PRIMARY KEY,
    session_code VARCHAR(64) NOT NULL UNIQUE,
    order_id BIGINT NOT NULL REFERENCES orders (id),
    payment_method_id BIGINT REFERENCES payment_methods (id),
    amount NUMERIC(19, 2),
    status VARCHAR(32) NOT NULL,
    gateway_trade_no VARCHAR(255),
    gateway_payload TEXT,
    gateway_notify_payload TEXT,
    paid_at TIMESTAMPTZ,
    expire_at TIMESTAMPTZ,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS discounts (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    code VARCHAR(64) UNIQUE,
    amount_type VARCHAR(32) NOT NULL,
    amount_value NUMERIC(19, 2) NOT NULL,
    min_subtotal NUMERIC(19, 2),
    enabled BOOLEAN NOT NULL DEFAULT TRUE,
    usage_limit INT,
    used_count INT NOT NULL DEFAULT 0,
    starts_at TIMESTAMPTZ,
    ends_at TIMESTAMPTZ,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS discount_usages (
    id BIGSERIAL PRIMARY KEY,
    discount_id BIGINT NOT NULL REFERENCES discounts (id),
    customer_id BIGINT,
    order_id BIGINT NOT NULL,
    discount_amount NUMERIC(19, 2),
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS coupons (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    amount_type VARCHAR(32) NOT NULL,
    amount_value NUMERIC(19, 2) NOT NULL,
    min_subtotal NUMERIC(19, 2),
    combinable_with_discount BOOLEAN NOT NULL DEFAULT FALSE,
    enabled BOOLEAN NOT NULL DEFAULT TRUE,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS customer_coupons (
    id BIGSERIAL PRIMARY KEY,
    customer_id BIGINT NOT NULL REFERENCES customers (id),
    coupon_id BIGINT NOT NULL REFERENCES coupons (id),
    status VARCHAR(32) NOT NULL,
    used_order_id BIGINT,
    expire_at TIMESTAMPTZ,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS coupon_usages (
    id BIGSERIAL PRIMARY KEY,
    coupon_id BIGINT,
    customer_coupon_id BIGINT,
    customer_id BIGINT,
    order_id BIGINT NOT NULL,
    discount_amount NUMERIC(19, 2),
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS fulfillments (
    id BIGSERIAL PRIMARY KEY,
    order_id BIGINT NOT NULL REFERENCES orders (id),
    type VARCHAR(32) NOT NULL,
    provider VARCHAR(32),
    status VARCHAR(32) NOT NULL,
    retry_count INT NOT NULL DEFAULT 0,
    error_message TEXT,
    next_retry_at TIMESTAMPTZ,
    shipped_at TIMESTAMPTZ,
    completed_at TIMESTAMPTZ,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS fulfillment_items (
    id BIGSERIAL PRIMARY KEY,
    fulfillment_id BIGINT NOT NULL REFERENCES fulfillments (id),
    order_item_id BIGINT NOT NULL REFERENCES order_items (id),
    quantity INT NOT NULL
);

CREATE TABLE IF NOT EXISTS fulfillment_labels (
    id BIGSERIAL PRIMARY KEY,
    fulfillment_id BIGINT NOT NULL REFERENCES fulfillments (id),
    carrier VARCHAR(255),
    tracking_number VARCHAR(255),
    tracking_url VARCHAR(1024),
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS fulfillment_histories (
    id BIGSERIAL PRIMARY KEY,
    fulfillment_id BIGINT NOT NULL REFERENCES fulfillments (id),
    action VARCHAR(64),
    status_before VARCHAR(32),
    status_after VARCHAR(32),
    message TEXT,
    operator VARCHAR(255),
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS virtual_delivery_configs (
    id BIGSERIAL PRIMARY KEY,
    product_variant_id BIGINT NOT NULL REFERENCES product_variants (id),
    delivery_type VARCHAR(32) NOT NULL,
    config JSONB,
    is_enabled BOOLEAN NOT NULL DEFAULT TRUE,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now(),
    UNIQUE (product_variant_id, delivery_type)
);

CREATE TABLE IF NOT EXISTS cdks (
    id BIGSERIAL PRIMARY KEY,
    product_variant_id BIGINT REFERENCES product_variants (id),
    order_item_id BIGINT REFERENCES order_items (id),
    code VARCHAR(255) NOT NULL,
    secret VARCHAR(255),
    status VARCHAR(32) NOT NULL,
    sold_at TIMESTAMPTZ,
    expire_at TIMESTAMPTZ,
    remark TEXT,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS customer_digital_resources (
    id BIGSERIAL PRIMARY KEY,
    public_id VARCHAR(64) NOT NULL UNIQUE,
    customer_id BIGINT NOT NULL REFERENCES customers (id),
    order_id BIGINT REFERENCES orders (id),
    order_item_id BIGINT REFERENCES order_items (id),
    resource_type VARCHAR(32) NOT NULL,
    attachment_id VARCHAR(255),
    resource_url VARCHAR(2048),
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS subscription_tiers (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL REFERENCES products (id),
    name VARCHAR(255) NOT NULL,
    handle VARCHAR(100),
    sort_order INT NOT NULL DEFAULT 0,
    entitlements JSONB,
    metadata JSONB,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS subscription_plans (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL REFERENCES products (id),
    variant_id BIGINT REFERENCES product_variants (id),
    tier_id BIGINT REFERENCES subscription_tiers (id),
    name VARCHAR(255) NOT NULL,
    billing_mode VARCHAR(32) NOT NULL,
    billing_period VARCHAR(32),
    period_count INT,
    min_quantity INT,
    max_quantity INT,
    trial_enabled BOOLEAN,
    trial_days INT,
    trial_price NUMERIC(19, 2),
    grace_period_days INT,
    sort_order INT NOT NULL DEFAULT 0,
    metadata JSONB,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS subscription_policies (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL UNIQUE REFERENCES products (id),
    renewal_lead_days INT,
    single_subscription BOOLEAN,
    trial_once_per_customer BOOLEAN,
    metadata JSONB,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS subscription_change_rules (
    id BIGSERIAL PRIMARY KEY,
    product_id BIGINT NOT NULL REFERENCES products (id),
    from_plan_id BIGINT NOT NULL REFERENCES subscription_plans (id),
    to_plan_id BIGINT NOT NULL REFERENCES subscription_plans (id),
    fee_mode VARCHAR(32) NOT NULL,
    fee_amount NUMERIC(19, 2),
    enabled BOOLEAN NOT NULL DEFAULT TRUE,
    metadata JSONB,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now(),
    UNIQUE (product_id, from_plan_id, to_plan_id)
);

CREATE TABLE IF NOT EXISTS subscriptions (
    id BIGSERIAL PRIMARY KEY,
    customer_id BIGINT NOT NULL REFERENCES customers (id),
    product_id BIGINT NOT NULL REFERENCES products (id),
    variant_id BIGINT REFERENCES product_variants (id),
    plan_id BIGINT REFERENCES subscription_plans (id),
    title VARCHAR(255),
    quantity INT NOT NULL DEFAULT 1,
    status VARCHAR(32) NOT NULL,
    trial_start_at TIMESTAMPTZ,
    trial_end_at TIMESTAMPTZ,
    current_period_start_at TIMESTAMPTZ,
    current_period_end_at TIMESTAMPTZ,
    paid_through_at TIMESTAMPTZ,
    cancel_at_period_end BOOLEAN NOT NULL DEFAULT FALSE,
    renewal_reminded_for_at TIMESTAMPTZ,
    effective_entitlements JSONB,
    metadata JSONB,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS subscription_changes (
    id BIGSERIAL PRIMARY KEY,
    subscription_id BIGINT REFERENCES subscriptions (id),
    order_id BIGINT REFERENCES orders (id),
    type VARCHAR(32) NOT NULL,
    status VARCHAR(32) NOT NULL,
    from_snapshot JSONB,
    to_snapshot JSONB,
    pricing JSONB,
    applied_at TIMESTAMPTZ,
    created_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS webhooks (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    url VARCHAR(2048) NOT NULL,
    secret VARCHAR(255) NOT NULL,
    enabled BOOLEAN NOT NULL DEFAULT TRUE,
    created_at TIMESTAMPTZ DEFAULT now(),
    updated_at TIMESTAMPTZ DEFAULT now()
);

CREATE TABLE IF NOT EXISTS webhook_events (
    id BIGSERIAL PRIMARY KEY,
    webhook_id BIGINT NOT NULL REFERENCES webhooks (id) ON DELETE CASCADE,
    event_type VARCHAR(64) NOT NULL,
    UNIQUE (webhook_id, event_type)
);

CREATE TABLE IF NOT EXISTS webhook_delivery_logs (
    id BIGSERIAL PRIMARY KEY,
    webhook_id BIGINT NOT NULL REFERENCES webhooks (id) ON DELETE CASCADE,
    event_type VARCHAR(64) NOT NULL,
    delivery_id VARCHAR(64) NOT NULL,
    request_url VARCHAR(2048),
    request_headers TEXT,
    request_body TEXT,
    response_status INT,
    response_headers TEXT,
    response_body TEXT,
    duration_ms INT,
    success BOOLEAN,
    attempt_number INT NOT NULL DEFAULT 1,
    status VARCHAR(32) NOT NULL,
    error_message TEXT,
    next_retry_at TIMESTAMPTZ,
    created_at TIMESTAMPTZ DEFAULT now()
);
