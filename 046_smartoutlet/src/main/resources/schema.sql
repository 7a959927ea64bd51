-- Tables of the smart outlet portal, created at start when missing.
CREATE TABLE IF NOT EXISTS user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    mobile VARCHAR(20),
    status INT,
    message TEXT,
    data TEXT,
    ip_address VARCHAR(64),
    created_at VARCHAR(32),
    latitude VARCHAR(32),
    longitude VARCHAR(32),
    login_status VARCHAR(8),
    agent_id_code_matm VARCHAR(64),
    agent_id_code VARCHAR(64),
    bank_account_number VARCHAR(64),
    address TEXT,
    pin_code VARCHAR(16),
    aadhar_number VARCHAR(32),
    is_kyc VARCHAR(8),
    pan_number VARCHAR(32),
    user_id VARCHAR(32),
    aadhaar_number VARCHAR(32),
    company VARCHAR(255),
    is_icici INT,
    ifsc VARCHAR(32),
    email VARCHAR(255),
    services TEXT,
    outlet TEXT,
    userdetails TEXT,
    user_balance VARCHAR(32),
    aeps_balance VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS banklist (
    id INT AUTO_INCREMENT PRIMARY KEY,
    bank LONGTEXT,
    date VARCHAR(32)
);
