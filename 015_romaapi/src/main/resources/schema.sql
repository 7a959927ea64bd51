CREATE TABLE IF NOT EXISTS `admin_user` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `admin_name` VARCHAR(64) NOT NULL,
    `admin_password` VARCHAR(100) NOT NULL,
    `admin_avatar` VARCHAR(255) NOT NULL DEFAULT '',
    `admin_email` VARCHAR(128) NOT NULL DEFAULT '',
    `admin_phone` VARCHAR(32) NOT NULL DEFAULT '',
    `is_enable` INT NOT NULL DEFAULT 1,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `roma_roles` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `role_name` VARCHAR(64) NOT NULL,
    `role_description` VARCHAR(255) NOT NULL DEFAULT '',
    `is_enable` INT NOT NULL DEFAULT 1,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `roma_role_user` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `user_id` INT NOT NULL,
    `role_id` INT NOT NULL
);
CREATE TABLE IF NOT EXISTS `roma_permissions` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `parent_id` INT NOT NULL DEFAULT 0,
    `object_type` VARCHAR(16) NOT NULL DEFAULT '',
    `object_id` INT NOT NULL DEFAULT 0,
    `is_dir` INT NOT NULL DEFAULT 0,
    `permission_sort` INT NOT NULL DEFAULT 0,
    `permissions_icon` VARCHAR(64) NOT NULL DEFAULT '',
    `menu_name` VARCHAR(64) NOT NULL DEFAULT '',
    `is_visible` INT NOT NULL DEFAULT 0,
    `permission_describe` VARCHAR(255) NOT NULL DEFAULT '',
    `is_enable` INT NOT NULL DEFAULT 1,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `roma_permission_role` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `role_id` INT NOT NULL,
    `permission_id` INT NOT NULL
);
CREATE TABLE IF NOT EXISTS `page_details` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `page_name` VARCHAR(128) NOT NULL,
    `page_code` VARCHAR(128) NOT NULL,
    `page_json` MEDIUMTEXT NOT NULL,
    `front_path` VARCHAR(255) NOT NULL DEFAULT '',
    `page_description` VARCHAR(255) NOT NULL DEFAULT '',
    `is_enable` INT NOT NULL DEFAULT 1,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `datasource_config` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `datasource_code` VARCHAR(64) NOT NULL,
    `datasource_url` VARCHAR(255) NOT NULL,
    `datasource_username` VARCHAR(64) NOT NULL,
    `datasource_password` VARCHAR(128) NOT NULL,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `sql_details` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `sql_name` VARCHAR(128) NOT NULL,
    `sql_code` VARCHAR(128) NOT NULL,
    `sql_string` TEXT NOT NULL,
    `sql_type` VARCHAR(16) NOT NULL,
    `is_list` INT NOT NULL DEFAULT 0,
    `is_enable` INT NOT NULL DEFAULT 1,
    `datasource_code` VARCHAR(64) NOT NULL DEFAULT '',
    `sql_description` VARCHAR(255) NOT NULL DEFAULT '',
    `created_user` VARCHAR(64) NULL,
    `update_user` VARCHAR(64) NULL,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `api_details` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `api_name` VARCHAR(128) NOT NULL,
    `api_code` VARCHAR(128) NOT NULL,
    `api_description` VARCHAR(255) NOT NULL DEFAULT '',
    `is_enable` INT NOT NULL DEFAULT 1,
    `created_at` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `item_details` (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `item_name` VARCHAR(128) NOT NULL,
    `item_code` VARCHAR(128) NOT NULL,
    `item_description` VARCHAR(255) NOT NULL DEFAULT '',
    `is_enable` INT NOT NULL DEFAULT 1,
    `created_at` DATETIME NULL
);
